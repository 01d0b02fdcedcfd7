/*
 * Lombok data holder for a stored file: its id, download name, storage path and size.
 */
package cn.mivolix.gdcontainer.framework.web.fs;

import lombok.Data;

/**
 * 已存储文件的信息
 */
@Data
public class FsDo {
    private String id;
    /**
     * 下载时的文件名
     */
    private String name;
    private String path;
    private long size;
}
