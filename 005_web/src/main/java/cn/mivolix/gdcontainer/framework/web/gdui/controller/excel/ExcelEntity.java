package cn.mivolix.gdcontainer.framework.web.gdui.controller.excel;

import cn.mivolix.gdcontainer.framework.core.data.BaseEntity;

import com.alibaba.excel.metadata.BaseRowModel;

import java.io.Serializable;

/**
 * 基于Excel导入导出的实体
 * excel的列名通过{@link com.alibaba.excel.annotation.ExcelProperty}注解
 */
public abstract class ExcelEntity<ID extends Serializable> extends BaseRowModel implements BaseEntity<ID> {

}
