/*
 * UAA user reduced to the department it belongs to.
 */
package cn.mivolix.gdcontainer.framework.web.registry;

import lombok.Data;

/**
 * UAA用户
 */
@Data
public class User {
    private Department department;
}
