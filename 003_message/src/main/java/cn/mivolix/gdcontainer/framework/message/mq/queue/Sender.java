/*
 * Declares delivering one message to the channel that the message names.
 */
package cn.mivolix.gdcontainer.framework.message.mq.queue;

import cn.mivolix.gdcontainer.framework.message.Message;

public interface Sender {
	public void send(Message message);
}
