package cn.mivolix.gdcontainer.framework.web.auth;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.netflix.feign.FeignClient;
import org.springframework.core.annotation.AliasFor;

/**
 * 微服务间调用的Feign客户端注解
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@FeignClient
public @interface AuthorizedFeignClient {

    /**
     * 被调用服务的名称
     */
    @AliasFor(annotation = FeignClient.class, attribute = "name")
    String name() default "";
}
