package cn.mivolix.gdcontainer.framework.core.config;

import cn.mivolix.gdcontainer.framework.core.job.AutowiredJobFactory;
import cn.mivolix.gdcontainer.framework.core.job.DefaultJobManager;
import cn.mivolix.gdcontainer.framework.core.job.JobManager;

import org.quartz.Scheduler;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.quartz.SchedulerFactoryBean;

/**
 * Registered only when both Quartz and Spring's SchedulerFactoryBean are on the classpath.
 */
@ConditionalOnClass({SchedulerFactoryBean.class, Scheduler.class})
@Configuration
public class JobConfig {

    @Bean
    public JobManager defaultJobManager(SchedulerFactoryBean schedulerFactoryBean) {
        // The factory bean is injected by its own type, so getScheduler returns the scheduler it
        // built.
        return new DefaultJobManager(schedulerFactoryBean.getScheduler());
    }

    @Bean
    public SchedulerFactoryBean schedulerFactoryBean(AutowireCapableBeanFactory capableBeanFactory) {
        SchedulerFactoryBean schedulerFactoryBean = new SchedulerFactoryBean();
        // Quartz creates job instances through this factory, which receives the Spring bean
        // factory.
        schedulerFactoryBean.setJobFactory(new AutowiredJobFactory(capableBeanFactory));
        return schedulerFactoryBean;
    }
}
