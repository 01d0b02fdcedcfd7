/*
 * Callbacks for department deletion and change, invoked by DeptEventHandler with values parsed
 * from messages.
 */
package cn.mivolix.gdcontainer.framework.core.event;

import java.util.List;

/**
 * 集团相关事件监听器
 *
 */
public interface DeptEventListener {

	public static final long ID_OF_NO_GROUP = 2;

	public void onDeptDelete(List<Long> deptIds);

	public void onDeptChange(Long deptId, String deptName);

}
