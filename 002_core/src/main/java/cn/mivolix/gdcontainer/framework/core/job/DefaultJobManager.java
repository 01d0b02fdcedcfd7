/*
 * Manages cron-scheduled Quartz jobs, all kept in one group and identified by a caller-supplied
 * id. Each job and its trigger share that id, which lets removeJob find the job by JobKey and
 * modifyJob find the trigger by TriggerKey. Scheduler failures are logged and rethrown as
 * JobException with a short message.
 */
package cn.mivolix.gdcontainer.framework.core.job;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.ObjectAlreadyExistsException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerBuilder;
import org.quartz.TriggerKey;
import org.quartz.impl.matchers.GroupMatcher;
import org.quartz.utils.Key;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultJobManager implements JobManager {

    private static final Logger logger = LoggerFactory
            .getLogger(DefaultJobManager.class);

    /**
     * Every job and trigger created here uses this group, and getJobIds lists only this group.
     */
    private static final String JOB_GROUP = "GDC";

    private final Scheduler scheduler;

    public DefaultJobManager(Scheduler scheduler) {
        this.scheduler = scheduler;
    }

    @Override
    public void addJob(String id, String cron, Class<? extends Job> jobclass)
            throws JobException {
        JobDetail jobDetail = JobBuilder.newJob(jobclass)
                .withIdentity(id, JOB_GROUP).build();

        // An invalid cron expression fails here, outside the try, as an unchecked exception
        // instead of JobException.
        CronScheduleBuilder cronScheduleBuilder = CronScheduleBuilder
                .cronSchedule(cron);
        CronTrigger cronTrigger = TriggerBuilder.newTrigger()
                .withIdentity(id, JOB_GROUP).withSchedule(cronScheduleBuilder)
                .build();
        // ObjectAlreadyExistsException is a SchedulerException, so its catch must come first to
        // report a duplicate id.
        try {
            scheduler.scheduleJob(jobDetail, cronTrigger);
            // The scheduler is started on each successful add so the new trigger can fire.
            scheduler.start();
            logger.info(
                    "Add job successfully (id={},cron={},jobclass={})",
                    id, cron, jobclass);
        } catch (ObjectAlreadyExistsException e) {
            logger.warn("Fail to add job(id=" + id + ")", e);
            throw new JobException("job id已存在");
        } catch (SchedulerException e) {
            logger.warn("Fail to add job(id=" + id + ")", e);
            throw new JobException("添加job失败");
        }
    }

    @Override
    public void removeJob(String id) throws JobException {
        JobKey jobKey = new JobKey(id, JOB_GROUP);

        JobDetail jobDetail;
        try {
            jobDetail = scheduler.getJobDetail(jobKey);
        } catch (SchedulerException e) {
            logger.warn("Fail to get job info(id=" + id + ")", e);
            throw new JobException("获取job失败");
        }
        // A missing job is reported as a JobException rather than passed to deleteJob.
        if (jobDetail == null) {
            logger.warn("Id not exsist (id=" + id + ")");
            throw new JobException("job id不存在");
        }
        try {
            // Deleting the job also removes its trigger.
            scheduler.deleteJob(jobKey);
            logger.info("Delete job successfully (id=" + id + ")");
        } catch (SchedulerException e) {
            logger.warn("Fail to remove Job(id=" + id + ")", e);
            throw new JobException("job 删除失败");
        }
    }

    @Override
    public void modifyJob(String id, String cron) throws JobException {
        TriggerKey triggerKey = new TriggerKey(id, JOB_GROUP);
        CronTrigger cronTrigger;
        try {
            // The cast relies on the trigger having been created by addJob as a cron trigger.
            cronTrigger = (CronTrigger) scheduler.getTrigger(triggerKey);
        } catch (SchedulerException e) {
            logger.warn("Fail to get trigger (id=" + id + ")", e);
            throw new JobException("获取job失败");
        }
        if (cronTrigger == null) {
            logger.warn("Id not exsist (id=" + id + ")");
            throw new JobException("job id不存在");
        }
        String oldCron = cronTrigger.getCronExpression();
        // Expressions are compared ignoring case, and an equal one leaves the trigger untouched
        // and only logs.
        if (!oldCron.equalsIgnoreCase(cron)) {
            CronScheduleBuilder cronScheduleBuilder = CronScheduleBuilder
                    .cronSchedule(cron);
            // The replacement keeps the same id and group so later calls still find it by key.
            CronTrigger trigger = TriggerBuilder.newTrigger()
                    .withIdentity(id, JOB_GROUP)
                    .withSchedule(cronScheduleBuilder).build();
            try {
                scheduler.rescheduleJob(triggerKey, trigger);
                logger.info(
                        "Modify job successfully(id={},cron={})", id, cron);
            } catch (SchedulerException e) {
                logger.warn("Fail to modify Job(id=" + id + ")", e);
                throw new JobException("修改job失败");
            }
        } else {
            logger.info(
                    "Cron not changed and will not modify job(id={},cron={})", id, cron);
        }
    }

    @Override
    public String[] getJobIds() throws JobException {
        try {
            // Returns only job names, with an empty array when the group has no jobs.
            return scheduler
                    .getJobKeys(GroupMatcher.jobGroupEquals(JOB_GROUP))
                    .stream().map(Key::getName).toArray(String[]::new);
        } catch (SchedulerException e) {
            logger.warn("Fail to get job-ids", e);
            throw new JobException("获取job失败");
        }
    }

}
