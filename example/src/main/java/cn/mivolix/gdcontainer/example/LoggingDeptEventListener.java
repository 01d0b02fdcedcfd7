/*
 * Receives department deletions and changes through the framework's department event interface and
 * only writes each one to the log, changing no data. Both methods carry @Timed, so a metrics setup
 * that honours that annotation records how long each call takes.
 */
package cn.mivolix.gdcontainer.example;

import cn.mivolix.gdcontainer.framework.core.event.DeptEventListener;

import com.codahale.metrics.annotation.Timed;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * 记录收到的部门事件
 */
@Component
public class LoggingDeptEventListener implements DeptEventListener {
    private static final Logger logger = LoggerFactory.getLogger(LoggingDeptEventListener.class);

    @Override
    @Timed
    public void onDeptDelete(List<Long> deptIds) {
        logger.info("Departments deleted: {}", deptIds);
    }

    @Override
    @Timed
    public void onDeptChange(Long deptId, String deptName) {
        logger.info("Department {} changed, name: {}", deptId, deptName);
    }
}
