/*
 * Holds the settings bound from the gdc.micro prefix, split into a file storage group (fs) and a
 * registry group (registry). Each group is created once with defaults, and the binder fills it
 * through its getter and setters. SimpleFsService reads the fs group to work out its storage root.
 */
package cn.mivolix.gdcontainer.framework.web.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * ignoreUnknownFields is false, so a misspelled key under gdc.micro makes binding fail at startup
 * instead of being dropped.
 */
@ConfigurationProperties(prefix = "gdc.micro", ignoreUnknownFields = false)
public class WebProperties {

    /**
     * Final and created eagerly, so the binder writes into this instance through getFs and a
     * setter is never needed.
     */
    private final FsProperties fs = new FsProperties();

    private final RegistryProperties registry = new RegistryProperties();

    public FsProperties getFs() {
        return fs;
    }

    public RegistryProperties getRegistry() {
        return registry;
    }

    public static class FsProperties{

        /**
         * Only carried here; FsConfiguration reads gdc.micro.fs.enable straight from the
         * environment, so this default does not decide it.
         */
        private Boolean enable=false;

        /**
         * 文件根目录
         */
        private String rootPath="/gdsoft/soft/fs";

        /**
         * 文件夹区分名称
         */
        private String folderName;

        /**
         * 文件过期时间
         */
        private Integer expiredDays = 0;

        public Boolean getEnable() {
            return enable;
        }

        public void setEnable(Boolean enable) {
            this.enable = enable;
        }

        public String getRootPath() {
            return rootPath;
        }

        public void setRootPath(String rootPath) {
            this.rootPath = rootPath;
        }

        public String getFolderName() {
            return folderName;
        }

        public void setFolderName(String folderName) {
            this.folderName = folderName;
        }

        public Integer getExpiredDays() {
            return expiredDays;
        }

        public void setExpiredDays(Integer expiredDays) {
            this.expiredDays = expiredDays;
        }

        @Override
        public String toString() {
            return "FsProperties{" +
                    "enable=" + enable +
                    ", rootPath='" + rootPath + '\'' +
                    ", folderName='" + folderName + '\'' +
                    ", expiredDays=" + expiredDays +
                    '}';
        }
    }

    public static class RegistryProperties{

        /**
         * Carried for binding; RegistryConfiguration reads the same key from the environment,
         * where a missing key does not count as true.
         */
        private Boolean enableScheduling = true;

        public Boolean getEnableScheduling() {
            return enableScheduling;
        }

        public void setEnableScheduling(Boolean enableScheduling) {
            this.enableScheduling = enableScheduling;
        }
    }


}
