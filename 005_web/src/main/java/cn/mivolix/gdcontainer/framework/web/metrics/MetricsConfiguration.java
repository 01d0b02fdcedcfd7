/*
 * Enables annotation-driven metrics with class-based proxies, so beans without interfaces can be
 * measured, and supplies one registry created together with the configuration.
 */
package cn.mivolix.gdcontainer.framework.web.metrics;

import com.codahale.metrics.MetricRegistry;
import com.ryantenney.metrics.spring.config.annotation.EnableMetrics;
import com.ryantenney.metrics.spring.config.annotation.MetricsConfigurerAdapter;

import org.springframework.context.annotation.Configuration;

/**
 * 度量配置：提供注册表，供注解度量和度量servlet使用
 */
@Configuration
@EnableMetrics(proxyTargetClass = true)
public class MetricsConfiguration extends MetricsConfigurerAdapter {

    /**
     * Created once per configuration instance; every getMetricRegistry call returns this same
     * object.
     */
    private final MetricRegistry metricRegistry = new MetricRegistry();

    /**
     * The registry returned here becomes a bean through {@code @EnableMetrics}.
     */
    @Override
    public MetricRegistry getMetricRegistry() {
        return metricRegistry;
    }
}
