package cn.mivolix.gdcontainer.framework.message.mq;

import cn.mivolix.gdcontainer.framework.message.Message;

/**
 * 消息发布接口
 */
public interface Publisher {

	/**
	 * 向指定的消息通道发布消息
	 */
	void doPublish(Message message);
}
