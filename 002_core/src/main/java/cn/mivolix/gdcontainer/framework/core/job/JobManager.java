/*
 * Contract for adding, rescheduling, removing and listing cron jobs by string id, reporting
 * failures as JobException.
 */
package cn.mivolix.gdcontainer.framework.core.job;

import org.quartz.Job;

public interface JobManager {

    public void addJob(String id, String cron, Class<? extends Job> jobclass)
            throws JobException;

    public void removeJob(String id) throws JobException;

    public void modifyJob(String id, String cron) throws JobException;

    public String[] getJobIds() throws JobException;

}
