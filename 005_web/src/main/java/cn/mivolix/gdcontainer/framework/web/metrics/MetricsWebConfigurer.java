/*
 * Servlet-context initializer that adds a MetricsServlet over the registry given to its
 * constructor and maps it to /management/metrics when the container starts.
 */
package cn.mivolix.gdcontainer.framework.web.metrics;

import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.servlets.MetricsServlet;

import javax.servlet.ServletContext;
import javax.servlet.ServletRegistration;

import org.springframework.boot.web.servlet.ServletContextInitializer;

/**
 * 注册度量servlet，以json输出注册表
 */
public class MetricsWebConfigurer implements ServletContextInitializer {

    public static final String METRICS_PATH = "/management/metrics";

    private final MetricRegistry metricRegistry;

    public MetricsWebConfigurer(MetricRegistry metricRegistry) {
        this.metricRegistry = metricRegistry;
    }

    @Override
    public void onStartup(ServletContext servletContext) {
        ServletRegistration.Dynamic metricsServlet = servletContext.addServlet("metricsServlet",
                new MetricsServlet(metricRegistry));
        metricsServlet.addMapping(METRICS_PATH);
        // A positive value makes the container create the servlet at startup rather than on the
        // first request; 2 orders it after servlets with lower values.
        metricsServlet.setLoadOnStartup(2);
    }
}
