/*
 * Serves this service's metadata and registers it with UAA every minute. init reads
 * config/metadata.json once, after injection. If that read fails, the cached JSON stays null: GET
 * /api/metadata then returns null and registry does nothing. Otherwise each registry run builds a
 * Provider and a ProductClient from the cached JSON, fills missing fields with defaults, and posts
 * both through UaaService.
 */
package cn.mivolix.gdcontainer.framework.web.registry;

import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.ResponseEntity;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 本类用于微服务加载MetaData并定时通报给UAA
 *
 */
@RestController
@RequestMapping("/api")
public class MetaDataResource {

    private final Logger log = LoggerFactory.getLogger(MetaDataResource.class);

    @Value("classpath:config/metadata.json")
    private org.springframework.core.io.Resource metadataResource;
    @Autowired
    private UaaService uaaService;
    @Value("${spring.application.name}")
    private String applicationName;

    private JSONObject metadataJson;

    @PostConstruct
    public void init() {
        try (InputStream inputStream = metadataResource.getInputStream()){
            // The whole file is read as UTF-8 text and parsed into one JSON object, which is kept
            // for the lifetime of the bean.
            metadataJson = JSONObject.parseObject(new String(FileCopyUtils.copyToByteArray(inputStream), StandardCharsets.UTF_8));
        }catch (IOException e){
            log.error("Fail to load config/metadata.json", e);
        }
    }

    @GetMapping("/metadata")
    public Map<String, Object> getList(){
        // Returns null when init could not read the file.
        return metadataJson;
    }

    /**
     * 通过MetaData注册资源到UAA
     */
    @Scheduled(fixedRate = 60000)
    public void registry(){
        // Nothing to register when config/metadata.json could not be read; init logged why.
        if(metadataJson == null){
            return;
        }
        // Read from the top-level provider and product keys of the metadata file.
        Provider provider = JSONObject.toJavaObject(metadataJson.getJSONObject("provider"), Provider.class);
        ProductClient product = JSONObject.toJavaObject(metadataJson.getJSONObject("product"), ProductClient.class);
        // Name and domain always come from spring.application.name, whatever the file says: a name
        // of orders gives domain /orders.
        provider.setDomain("/" + applicationName);
        provider.setName(applicationName);
        // Defaults run in a chain: describe falls back to the name, then displayName falls back to
        // describe. A provider with neither set ends up with both equal to the application name.
        if(provider.getDescribe() == null){
            provider.setDescribe(provider.getName());
        }
        if(provider.getDisplayName() == null){
            provider.setDisplayName(provider.getDescribe());
        }
        // Empty product fields copy the provider's resolved values, which is why the provider
        // defaults are filled in first.
        if(product.getName() == null){
            product.setName(provider.getName());
        }
        if(product.getDisplayName() == null){
            product.setDisplayName(provider.getDisplayName());
        }
        if(product.getDescribe() == null){
            product.setDescribe(provider.getDescribe());
        }
        if(product.getAuthRoles() == null){
            // When no roles are configured, each resource name maps to the single role ROLE_ADMIN.
            // Two resources with the same name make toMap throw.
            product.setAuthRoles(provider.getResources().stream().collect(Collectors.toMap(r -> r.getName(), r -> Collections.singleton("ROLE_ADMIN"))));
        }
        // Defaults for each resource: describe from displayName, GET as the HTTP method and
        // FEATURE as the type.
        provider.getResources().forEach(resource -> {
            if(resource.getDescribe() == null){
                resource.setDescribe(resource.getDisplayName());
            }
            if(resource.getHttpMethod() == null){
                resource.setHttpMethod("GET");
            }
            if(resource.getResourceType() == null){
                resource.setResourceType("FEATURE");
            }
        });
        // The provider is registered before the product; both responses are only logged, at debug
        // level.
        ResponseEntity<Provider> providerResponse = uaaService.registryProvider(provider);
        ResponseEntity<ProductClient> productResponse = uaaService.registryProduct(product);
        log.debug("registry with metadata: {},receive response from uaa: {} and {}", metadataJson, providerResponse, productResponse);
    }



}
