/*
 * Drives the Quartz-based JobManager with a job class that is also a Spring bean, checking add,
 * the id listing, duplicate and missing ids, rescheduling and removal. CountingJob counts a latch
 * down on each firing, so waiting on the latch shows the scheduler ran the job twice.
 */
package cn.mivolix.gdcontainer.framework.core.job;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = JobManagerTest.App.class)
public class JobManagerTest {

    @Configuration
    @EnableAutoConfiguration
    @Import(CountingJob.class)
    static class App {
    }

    public static class CountingJob implements Job {
        /**
         * Two counts: with a cron that fires every second, the job must run twice before the await
         * returns true.
         */
        static final CountDownLatch FIRED = new CountDownLatch(2);

        @Override
        public void execute(JobExecutionContext context) {
            FIRED.countDown();
        }
    }

    @Autowired
    private JobManager jobManager;

    @Test
    public void managesJobsWhoseClassesAreBeans() throws Exception {
        // This six-field cron has its seconds field set to *, so it fires every second.
        jobManager.addJob("j1", "* * * * * ?", CountingJob.class);
        assertThat(CountingJob.FIRED.await(10, TimeUnit.SECONDS)).isTrue();
        assertThat(jobManager.getJobIds()).containsExactly("j1");
        assertThatThrownBy(() -> jobManager.addJob("j1", "* * * * * ?", CountingJob.class))
                .isInstanceOf(JobException.class).hasMessage("job id已存在");

        // Rescheduled to midnight on the first of January, so it does not fire again during the
        // test.
        jobManager.modifyJob("j1", "0 0 0 1 1 ?");
        assertThatThrownBy(() -> jobManager.modifyJob("nope", "* * * * * ?")).isInstanceOf(JobException.class);

        jobManager.removeJob("j1");
        assertThat(jobManager.getJobIds()).isEmpty();
        // Removing the same id a second time fails.
        assertThatThrownBy(() -> jobManager.removeJob("j1")).isInstanceOf(JobException.class)
                .hasMessage("job id不存在");
    }
}
