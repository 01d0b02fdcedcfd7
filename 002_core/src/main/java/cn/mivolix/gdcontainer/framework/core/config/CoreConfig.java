/*
 * Spring configuration that enables two features when their conditions hold. The first is a
 * DeptEventHandler built from the context's DeptEventListener beans. The second is Quartz
 * scheduling: a SchedulerFactoryBean whose job factory receives the application's bean factory,
 * plus a DefaultJobManager that wraps the Scheduler from that factory bean.
 */
package cn.mivolix.gdcontainer.framework.core.config;

import cn.mivolix.gdcontainer.framework.core.event.DeptEventHandler;
import cn.mivolix.gdcontainer.framework.core.event.DeptEventListener;
import cn.mivolix.gdcontainer.framework.core.job.AutowiredJobFactory;
import cn.mivolix.gdcontainer.framework.core.job.DefaultJobManager;
import cn.mivolix.gdcontainer.framework.core.job.JobManager;

import java.util.List;

import org.quartz.Scheduler;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.SearchStrategy;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

@Configuration
public class CoreConfig {

    @Configuration
    public static class EventConfig {

        /**
         * Active only when the current context, not its parents, holds at least one
         * DeptEventListener and no DeptEventHandler, so a handler bean defined elsewhere in this
         * context takes precedence over this one.
         */
        @ConditionalOnBean(value = DeptEventListener.class, search = SearchStrategy.CURRENT)
        @ConditionalOnMissingBean(value = DeptEventHandler.class, search = SearchStrategy.CURRENT)
        @Configuration
        public static class DeptEventConfiguration {

            @Bean
            public DeptEventHandler deptEventHandler(List<DeptEventListener> listeners) {
                return new DeptEventHandler(listeners);
            }
        }
    }
    /**
     * Skipped entirely unless both Spring's SchedulerFactoryBean and Quartz's Scheduler classes
     * are on the classpath.
     */
    @ConditionalOnClass({SchedulerFactoryBean.class, Scheduler.class})
    @Configuration
    public static class JobConfig {

        @Bean
        public JobManager defaultJobManager(SchedulerFactoryBean schedulerFactoryBean) {
            return new DefaultJobManager(schedulerFactoryBean.getScheduler());
        }

        @Bean
        public SchedulerFactoryBean schedulerFactoryBean(AutowireCapableBeanFactory capableBeanFactory) {
            SchedulerFactoryBean schedulerFactoryBean = new SchedulerFactoryBean();
            // Quartz then creates job instances through AutowiredJobFactory, which holds the
            // context's bean factory.
            schedulerFactoryBean.setJobFactory(new AutowiredJobFactory(capableBeanFactory));
            return schedulerFactoryBean;
        }
    }

}
