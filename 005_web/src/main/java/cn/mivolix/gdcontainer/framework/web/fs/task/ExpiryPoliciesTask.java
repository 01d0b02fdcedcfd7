/*
 * Deletes expired upload folders once a day at 00:02 through Spring scheduling. action reads the
 * fs settings from WebProperties and turns the expiry window into a yyyyMMdd number with
 * getDaysAgo. It then lists the entries directly under root path plus folder name, and passes each
 * entry whose numeric name is below that number to deleteFile, which removes it recursively. Any
 * exception during a run is logged and swallowed, so the next day's run still happens.
 */
package cn.mivolix.gdcontainer.framework.web.fs.task;

import cn.mivolix.gdcontainer.framework.web.config.WebProperties;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * 每天定时检查上传文件，删除过期的文件
 *
 */
@Component
public class ExpiryPoliciesTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExpiryPoliciesTask.class);

    @Autowired
    private WebProperties webProperties;


    /**
     * cron 秒  分  时  日  月  星期
     * 检查上传文件，删除过期的文件
     * 每天0点2分执行
     */
    @Scheduled(cron="0 2 0 * * ?")
    public void action() {
        // Skips the run when fs is disabled, when expiredDays is zero or negative, or when no
        // folder name is set.
        if((!webProperties.getFs().getEnable()) || (!(webProperties.getFs().getExpiredDays() > 0) || StringUtils.isEmpty(webProperties.getFs().getFolderName()))){
            LOGGER.info("non-execution " + webProperties.getFs());
            return;
        }
        LOGGER.info("start ========> " + webProperties.getFs());
        try {
            String rootPath = webProperties.getFs().getRootPath();
            String folderName = webProperties.getFs().getFolderName();
            long days = this.getDaysAgo(webProperties.getFs().getExpiredDays());
            // Joins the two parts with exactly one slash: root "/data" and folder "/upload" give
            // "/data/upload", as do "/data/" and "upload".
            String path = (rootPath.endsWith("/") ? rootPath : rootPath + "/") + (folderName.startsWith("/") ? folderName.substring(1) : folderName);
            // Entry names are parsed as yyyyMMdd numbers, and eight fixed digits keep numeric
            // order the same as date order. A name that is not a number makes parseLong throw,
            // which ends the whole run in the catch below.
            Arrays.stream(new File(path).listFiles()).filter(file -> Long.parseLong(file.getName()) < days).forEach(this::deleteFile);
            LOGGER.info("success! path:{}, days:{} ",path,days);
        }catch (Throwable t){
            LOGGER.error("err",t);
        }


    }

    /**
     * 获取expiredDays天前的日期，格式为yyyyMMdd的数字
     * @param expiredDays
     * @return
     */
    private long getDaysAgo(Integer expiredDays) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -expiredDays);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
        // Formatting and then parsing gives a comparable number. For example, expiredDays 3 yields
        // the yyyyMMdd value of three days before now, in the default time zone.
        return Long.parseLong(simpleDateFormat.format(calendar.getTime()));
    }

    /**
     * 递归删除文件或目录
     * @param dirFile
     * @return
     */
    private boolean deleteFile(File dirFile) {
        // 如果dir对应的文件不存在，则退出
        if (!dirFile.exists()) {
            return false;
        }

        if (dirFile.isFile()) {
            return dirFile.delete();
        } else {
            // Children are deleted first because a directory can only be deleted once it is empty.
            // Their results are not checked, and the final delete returns false if any child
            // remained.
            for (File file : dirFile.listFiles()) {
                deleteFile(file);
            }
        }

        return dirFile.delete();
    }
}
