/*
 * One page of rows plus the total row count; the Lombok setters return this, so calls chain.
 */
package cn.mivolix.gdcontainer.framework.web.gdui.bean;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

/**
 * gdui - table data 响应传对象：当前页的行及总行数
 */
@Data
@Accessors(chain = true)
public class GduiTableDTO<T> {
    private List<T> rows;
    private long total;
}
