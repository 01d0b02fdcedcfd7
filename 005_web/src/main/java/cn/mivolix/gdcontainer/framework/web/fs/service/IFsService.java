/*
 * File storage contract: three upload forms that each return an id, lookup of an id into a stored
 * file, and deletion by id.
 */
package cn.mivolix.gdcontainer.framework.web.fs.service;

import cn.mivolix.gdcontainer.framework.web.fs.FsDo;
import cn.mivolix.gdcontainer.framework.web.fs.FsException;

import java.io.InputStream;
import java.util.List;

import org.springframework.web.multipart.MultipartFile;

public interface IFsService {

    /**
     * Implementations in this module return null instead of throwing when an upload fails.
     */
    String upload(MultipartFile file);

    String upload(String base64Str);

    String upload(InputStream in,String fileName);

    FsDo getFileInfo(String id) throws FsException;

    void delete(List<String> ids);
}
