/*
 * One resource entry: its names, description, an HTTP method such as GET or POST, and a type such
 * as FEATURE.
 */
package cn.mivolix.gdcontainer.framework.web.registry;

import lombok.Data;

/**
 * 微服务提供的资源
 */
@Data
public class Resource {
    private String name;
    private String displayName;
    private String describe;
    private String httpMethod;
    private String resourceType;
}
