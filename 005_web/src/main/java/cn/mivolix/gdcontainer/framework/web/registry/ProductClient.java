/*
 * Product record posted to UAA registration; in WebTest its authRoles maps book-write to
 * ROLE_ADMIN alone.
 */
package cn.mivolix.gdcontainer.framework.web.registry;

import java.util.Map;
import java.util.Set;

import lombok.Data;

/**
 * 产品，authRoles为资源名到角色的授权
 */
@Data
public class ProductClient {
    private String name;
    private String displayName;
    private String describe;
    private Map<String, Set<String>> authRoles;
}
