/*
 * Accepts a picture as Base64 text in the request body and stores it through IFsService, which
 * decodes it and saves it with a jpg suffix. The returned string is the new file id, which the
 * /api/fs/download endpoint can resolve.
 */
package cn.mivolix.gdcontainer.framework.web.fs.controller;

import cn.mivolix.gdcontainer.framework.web.fs.service.IFsService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "图片收集")
@RestController
@RequestMapping("/api/pic")
public class PictureCollectController {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private IFsService fsService;

    @ApiOperation("图片文件上传")
    @RequestMapping(value = "/upload",method=RequestMethod.POST)
    public String uploadWithFile(@RequestBody String pictureBase64) {
        // The service logs decoding or write failures and returns null, so id can be null here
        // even though the debug line reports success.
        String id = fsService.upload(pictureBase64);
        logger.debug("upload succ. id ==>{}",id);
        return id;
    }
}
