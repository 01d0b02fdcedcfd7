/*
 * Stores files on local disk and names each by an id made of the day folder, the uppercase hex MD5
 * of its content and a suffix, joined by "__". The constructor fixes the root from WebProperties,
 * init creates it, and each upload writes into a per-day subfolder that getNowFolder makes on
 * demand; identical content with the same suffix on the same day gives the same id and is written
 * once. getFileInfo and delete turn an id back into a path from the part before the first
 * separator, and isInsideRoot keeps that path below the root. Upload failures are logged and
 * return null.
 */
package cn.mivolix.gdcontainer.framework.web.fs.service;

import cn.mivolix.gdcontainer.framework.web.config.WebProperties;
import cn.mivolix.gdcontainer.framework.web.fs.FsDo;
import cn.mivolix.gdcontainer.framework.web.fs.FsException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import org.apache.poi.util.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;
import org.springframework.web.multipart.MultipartFile;

@Service
public class SimpleFsService implements IFsService {
    private static final Logger logger = LoggerFactory.getLogger(SimpleFsService.class);

    /**
     * Joins the id parts; getFileInfo also turns each occurrence into a dot to build the download
     * name.
     */
    private final static String FS_SEPARATOR = "__";

    private final String path;

    /**
     * With rootPath "/gdsoft/soft/fs" and folderName "/app" the root becomes
     * "/gdsoft/soft/fs/app"; an empty folderName leaves rootPath unchanged, with no slash
     * handling.
     */
    public SimpleFsService(WebProperties webProperties){
        String rootPath = webProperties.getFs().getRootPath();
        String folderName = webProperties.getFs().getFolderName();

        if(StringUtils.isEmpty(folderName)){
            path = rootPath;
        }else{
            rootPath = rootPath.endsWith("/")?rootPath:rootPath+"/";
            folderName = folderName.startsWith("/")?folderName.substring(1):folderName;
            path = rootPath+folderName;
        }
    }

    /**
     * Runs after construction so the root exists before any upload; a mkdirs failure is not
     * checked here.
     */
    @PostConstruct
    public void init() {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    @Override
    public String upload(MultipartFile file) {
        try {
            // The whole upload is read into memory to hash it before anything is written.
            String md5 = md5MpFile(file.getBytes());
            String fileName = file.getOriginalFilename();// origin name
            // With no dot, lastIndexOf gives -1 and the whole name becomes the suffix, so "README"
            // is stored with suffix "README"; a null original name throws and ends as a null
            // return.
            String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);
            // the suffix becomes part of the stored file name, so it must not leave the folder
            if (suffix.contains("/") || suffix.contains("\\")) {
                throw new IOException("Invalid file name: " + fileName);
            }
            File folder = getNowFolder();
            String id = folder.getName() +FS_SEPARATOR+ md5 +FS_SEPARATOR+ suffix;
            String filePath = folder.getAbsolutePath() + File.separator +id;
            File targetFile = new File(filePath);
            // The id depends only on day, content and suffix, so an existing file already holds
            // these bytes and is reused without writing.
            if (targetFile.exists()) {
                return id;
            }
            file.transferTo(targetFile);
            return id;
        } catch (Exception e) {
            logger.error("Fail to upload file",e);
            return null;
        }
    }

    @Override
    public String upload(String base64Str) {
        try {
            // Text that is not valid Base64 throws IllegalArgumentException here and the method
            // returns null.
            byte[] bytes = Base64.getDecoder().decode(base64Str);
            String md5 = md5MpFile(bytes);
            File folder = getNowFolder();
            // The suffix is always jpg, whatever the decoded bytes are.
            String id = folder.getName() + FS_SEPARATOR+ md5+FS_SEPARATOR+"jpg";
            String filePath = folder.getAbsolutePath() + File.separator + id;
            File targetFile = new File(filePath);
            if (targetFile.exists()) {
                return id;
            }
            Files.write(Paths.get(filePath), bytes, StandardOpenOption.CREATE);
            return id;
        } catch (Exception e) {
            logger.error("Fail to upload file",e);
            return null;
        }
    }

    @Override
    public String upload(InputStream in,String name) {
        try {
            // The stream is read to the end, and this method does not close it, so the caller
            // keeps that duty.
            byte[] bytes = IOUtils.toByteArray(in);
            String md5 = md5MpFile(bytes);
            File folder = getNowFolder();
            // The whole given name becomes the last id part, so "report.pdf" gives
            // day__HASH__report.pdf, downloaded as day.HASH.report.pdf.
            String id = folder.getName() + FS_SEPARATOR + md5+FS_SEPARATOR+name;
            String filePath = folder.getAbsolutePath() + File.separator+id;
            File targetFile = new File(filePath);
            if (targetFile.exists()) {
                return id;
            }
            Files.write(Paths.get(filePath), bytes, StandardOpenOption.CREATE);
            return id;
        } catch (Exception e) {
            logger.error("Fail to upload file",e);
            return null;
        }
    }

    @Override
    public FsDo getFileInfo(String id) throws FsException {
        // ids without a separator cannot name a stored file
        if(id.indexOf(FS_SEPARATOR) < 0){
            throw new FsException("文件不存在");
        }
        FsDo fsDo = new FsDo();
        fsDo.setId(id);
        fsDo.setName(id.replace(FS_SEPARATOR,"."));
        // The first id part names the day folder, so day__HASH__pdf resolves to
        // root/day/day__HASH__pdf.
        fsDo.setPath(path+ File.separator+id.substring(0,id.indexOf(FS_SEPARATOR))+File.separator+id);
        // isInsideRoot rejects ids whose ".." parts would lead outside the root, checked before
        // the file is touched.
        if(!isInsideRoot(fsDo.getPath()) || !Files.exists(Paths.get(fsDo.getPath()))){
            throw new FsException("文件不存在");
        }
        try {
            // A size failure is only logged, so the returned FsDo then carries no size.
            fsDo.setSize(Files.size(Paths.get(fsDo.getPath())));
        } catch (IOException e) {
            logger.error("Fail to get file size",e);
        }
        return fsDo;
    }

    @Override
    public void delete(List<String> ids) {
        // An id without the separator makes substring throw, which stops deletion of the ids after
        // it.
        ids.forEach(id->{
           String filePath = path+ File.separator+id.substring(0,id.indexOf(FS_SEPARATOR))+File.separator+id;
           if (isInsideRoot(filePath)) {
               // The boolean from delete is ignored, so missing files are skipped silently.
               new File(filePath).delete();
           }
        });
    }

    /**
     * normalize resolves "." and ".." before the element-wise prefix test, so with root /r the
     * path /r/day/../../etc/x becomes /etc/x and is rejected; the root itself is also rejected.
     */
    private boolean isInsideRoot(String filePath) {
        Path root = Paths.get(path).toAbsolutePath().normalize();
        Path target = Paths.get(filePath).toAbsolutePath().normalize();
        return target.startsWith(root) && !target.equals(root);
    }

    private String md5MpFile(byte[] uploadBytes) throws Exception {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] digest = md5.digest(uploadBytes);
        // BigInteger drops leading zero digits, so a digest starting with byte 0x0A yields a
        // string starting "A" and shorter than 32 characters; the same content still always yields
        // the same string.
        String hashString = new BigInteger(1, digest).toString(16);
        return hashString.toUpperCase();
    }

    /**
     * Uses the default time zone and a new formatter on each call, since SimpleDateFormat must not
     * be shared between threads; the folder name is the eight-digit yyyyMMdd day.
     */
    private File getNowFolder(){
        SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyyMMdd");
        String pathName= simpleDateFormat.format(new Date());
        File file = new File(path + File.separator + pathName);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
