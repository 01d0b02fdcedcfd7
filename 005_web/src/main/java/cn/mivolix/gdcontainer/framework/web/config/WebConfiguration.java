/*
 * Binds WebProperties and switches optional parts of the web module on through nested
 * configuration classes that are empty and do their work only through annotations. Feign clients
 * for the UaaService package are registered only when no UaaService bean exists yet. File storage
 * and registry scheduling each add scheduling and a package scan only when their gdc.micro
 * property is set. Metrics configuration is imported only when the Dropwizard metrics and
 * metrics-spring classes are on the classpath.
 */
package cn.mivolix.gdcontainer.framework.web.config;

import cn.mivolix.gdcontainer.framework.web.fs.FsDo;
import cn.mivolix.gdcontainer.framework.web.metrics.MetricsConfiguration;
import cn.mivolix.gdcontainer.framework.web.metrics.MetricsWebConfigurer;
import cn.mivolix.gdcontainer.framework.web.registry.MetaDataResource;
import cn.mivolix.gdcontainer.framework.web.registry.UaaService;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.servlets.MetricsServlet;
import com.ryantenney.metrics.spring.config.annotation.EnableMetrics;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.cloud.netflix.feign.EnableFeignClients;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.scheduling.annotation.EnableScheduling;

@Configuration
@EnableConfigurationProperties(WebProperties.class)
public class WebConfiguration {

    /**
     * 当容器中没有UaaService时，启用其Feign客户端
     */
    @Configuration
    @ConditionalOnMissingBean(UaaService.class)
    @EnableFeignClients(basePackageClasses = {UaaService.class})
    public static class FeignConfiguration {
    }

    /**
     * 模块启用时，自动启用定时任务功能
     */
    @Configuration
    @ConditionalOnProperty("gdc.micro.fs.enable")
    @EnableScheduling
    @ComponentScan(basePackageClasses = FsDo.class)
    public static class FsConfiguration{
    }

    /**
     * The condition reads the environment, not RegistryProperties, so the true field default does
     * not satisfy it; gdc.micro.registry.enableScheduling must be present and not "false".
     */
    @Configuration
    @ConditionalOnProperty("gdc.micro.registry.enableScheduling")
    @EnableScheduling
    @ComponentScan(basePackageClasses = MetaDataResource.class)
    public static class RegistryConfiguration{
    }

    /**
     * Guarding on these classes keeps the imported metrics beans from loading when the metrics
     * libraries are absent.
     */
    @Configuration
    @ConditionalOnClass({ MetricRegistry.class, MetricsServlet.class, EnableMetrics.class })
    @Import({ MetricsConfiguration.class, MetricsWebConfigurer.class })
    public static class MetricsConfig {
    }
}
