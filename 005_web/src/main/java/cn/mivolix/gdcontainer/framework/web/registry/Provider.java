/*
 * Provider record posted to UAA with its domain, names, description and resource list; in WebTest
 * the domain is "/books".
 */
package cn.mivolix.gdcontainer.framework.web.registry;

import java.util.List;

import lombok.Data;

/**
 * 资源提供者：微服务及其资源，注册到UAA
 */
@Data
public class Provider {
    private String domain;
    private String name;
    private String describe;
    private String displayName;
    private List<Resource> resources;
}
