/*
 * UAA department with a numeric id and a name, read from the uaa service's JSON.
 */
package cn.mivolix.gdcontainer.framework.web.registry;

import lombok.Data;

/**
 * UAA部门
 */
@Data
public class Department {
    private Long id;
    private String name;
}
