/*
 * Declares the book entity, stored through JPA and mapped to spreadsheet columns by EasyExcel
 * annotations, with a key and two text fields.
 */
package cn.mivolix.gdcontainer.example;

import cn.mivolix.gdcontainer.framework.core.data.jpa.JpaEntity;
import cn.mivolix.gdcontainer.framework.web.gdui.controller.excel.ExcelEntity;

import com.alibaba.excel.annotation.ExcelProperty;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import lombok.Getter;
import lombok.Setter;

/**
 * 图书：JPA实体，同时是Excel的一行
 */
@Entity
@Getter
@Setter
public class Book extends ExcelEntity<Long> implements JpaEntity {

    /**
     * The persistence provider generates the key, yet it is still sheet column 0, so it appears in
     * exports and is read back on import.
     */
    @Id
    @GeneratedValue
    @ExcelProperty(value = "编号", index = 0)
    private Long id;

    @ExcelProperty(value = "书名", index = 1)
    private String name;

    @ExcelProperty(value = "作者", index = 2)
    private String author;
}
