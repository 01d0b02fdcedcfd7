/*
 * REST endpoints under /api/fs that move files between HTTP and IFsService. Download asks the
 * service to resolve an id to a stored file and streams it back as an attachment, turning a failed
 * lookup into 404. Upload hands every multipart file in the request to the service one by one and
 * returns the ids that came back, wrapped in a BaseGduiDTO.
 */
package cn.mivolix.gdcontainer.framework.web.fs.controller;

import cn.mivolix.gdcontainer.framework.web.fs.FsDo;
import cn.mivolix.gdcontainer.framework.web.fs.FsException;
import cn.mivolix.gdcontainer.framework.web.fs.service.IFsService;
import cn.mivolix.gdcontainer.framework.web.gdui.bean.BaseGduiDTO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.util.MultiValueMap;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 文件系统接口
 */

@Api(tags = "文件系统")
@RestController
@RequestMapping("/api/fs")
public class FsController {
    private final static Logger logger = LoggerFactory.getLogger(FsController.class);

    private final IFsService fsService;

    public FsController(IFsService fsService){
        this.fsService = fsService;
    }

    /**
     * 文件下载
     **/
    @ApiOperation(value = "文件下载")
    @RequestMapping(value = "/download/{id}",method=RequestMethod.GET)
    public ResponseEntity<?> download(@PathVariable @ApiParam("文件id") String id){
        FsDo fsDo;
        try {
            // getFileInfo throws for ids without the separator, for paths that leave the storage
            // root and for files that do not exist; all of these end here as 404.
            fsDo = fsService.getFileInfo(id);
        } catch (FsException e) {
            logger.debug("File not found(id="+id+")");
            return new ResponseEntity<>(HttpStatus.NOT_FOUND);
        }
        // The attachment name is the id with separators turned to dots, so folder__hash__pdf is
        // offered as folder.hash.pdf, and the body streams from the resolved path.
        return ResponseEntity.ok()
                .contentType(MediaType.APPLICATION_OCTET_STREAM)
                .header(HttpHeaders.CONTENT_DISPOSITION, "attachment;filename="+ fsDo.getName())
                .contentLength(fsDo.getSize())
                .body(new FileSystemResource(fsDo.getPath()));
    }

    /**
     * 文件上传
     */
    @ApiOperation(value = "文件上传")
    @RequestMapping(value = "/upload",method=RequestMethod.POST)
    public BaseGduiDTO<?> uploadWithFile(MultipartHttpServletRequest request, MultipartFile file) {
        MultiValueMap<String, MultipartFile> fileMultiMap = request.getMultiFileMap();
        // A null map gives an error result and uploads nothing.
        if(fileMultiMap == null){
            logger.error("上传文件为空");
            return BaseGduiDTO.error("上传文件为空");
        }
        // Files under every part name are flattened into one stream; the service returns null for
        // a failed file, which is filtered out, so three parts with one failure give a list of two
        // ids, and all failing give an empty list.
        List<String> fileList = fileMultiMap.entrySet().stream()
                .map(Map.Entry::getValue).flatMap(Collection::stream)
                .map(fsService::upload).filter(Objects::nonNull).collect(Collectors.toList());
        return BaseGduiDTO.ok(fileList);
    }
}
