/*
 * Quartz job factory that takes each job instance from the Spring bean factory, looked up by the
 * job's class, instead of constructing it reflectively.
 */
package cn.mivolix.gdcontainer.framework.core.job;

import org.quartz.spi.TriggerFiredBundle;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.scheduling.quartz.AdaptableJobFactory;

public class AutowiredJobFactory extends AdaptableJobFactory {

    private final AutowireCapableBeanFactory capableBeanFactory;

    public AutowiredJobFactory(AutowireCapableBeanFactory capableBeanFactory) {
        this.capableBeanFactory = capableBeanFactory;
    }

    @Override
    protected Object createJobInstance(TriggerFiredBundle bundle)
            throws Exception {
        // The job class must resolve to exactly one Spring bean.
        return capableBeanFactory.getBean(bundle.getJobDetail().getJobClass());
    }

}
