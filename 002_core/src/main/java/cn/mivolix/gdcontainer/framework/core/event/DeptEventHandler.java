/*
 * Receives department delete and change messages, parses their JSON content, and forwards the
 * values to every registered DeptEventListener in list order. Each listener call is wrapped, so a
 * failure is logged and the remaining listeners still run.
 */
package cn.mivolix.gdcontainer.framework.core.event;

import cn.mivolix.gdcontainer.framework.message.Message;
import cn.mivolix.gdcontainer.framework.message.annotation.MessageHandlerAnno;
import cn.mivolix.gdcontainer.framework.message.annotation.SubscribeMapping;

import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 集团相关事件处理
 *
 */
@MessageHandlerAnno
public class DeptEventHandler {

	/**
	 * Message topics that route to onDelete and onChange through SubscribeMapping.
	 */
	public static final String EVENT_ON_DEPT_DELETE = "uaa_department_delete";
	public static final String EVENT_ON_DEPT_CHANGE = "uaa_department_change";

	private final Logger logger = LoggerFactory.getLogger(getClass());

	private final List<DeptEventListener> listeners;

	/**
	 * The listener list is kept as given and shared by both handlers.
	 */
	public DeptEventHandler(List<DeptEventListener> listeners) {
		this.listeners = listeners;
	}

	@SubscribeMapping(EVENT_ON_DEPT_DELETE)
	public void onDelete(Message message) {
		// Each deptIds element is parsed as Integer or Long and read as Long. A message without
		// deptIds fails here before any listener runs.
		JSONObject content = JSONObject.parseObject(message.getContent());
		List<Long> deptIds = content.getJSONArray("deptIds").stream()
				.map(id -> (Number)id).map(id -> id.longValue())
				.collect(Collectors.toList());
		// An empty deptIds array notifies no listener.
		if(deptIds.isEmpty()) {
			return;
		}
		listeners.forEach(listener -> {
			try {
				listener.onDeptDelete(deptIds);
			} catch (Throwable th) {
				logger.error("Fail to invoke onDeptDelete", th);
			}
		});
	}

	@SubscribeMapping(EVENT_ON_DEPT_CHANGE)
	public void onChange(Message message) {
		// deptId and deptName are passed on as read, with no check that either key is present.
		JSONObject content = JSONObject.parseObject(message.getContent());
		Long deptId = content.getLong("deptId");
		String deptName = content.getString("deptName");
		listeners.forEach(listener -> {
			try {
				listener.onDeptChange(deptId, deptName);
			} catch (Throwable th) {
				logger.error("Fail to invoke onDeptChange", th);
			}
		});
	}

}
