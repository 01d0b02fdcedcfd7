/*
 * Declares taking a single message from the named channel for callers.
 */
package cn.mivolix.gdcontainer.framework.message.mq.queue;

import cn.mivolix.gdcontainer.framework.message.Message;

public interface Receiver {
	public Message receive(String channel);
}
