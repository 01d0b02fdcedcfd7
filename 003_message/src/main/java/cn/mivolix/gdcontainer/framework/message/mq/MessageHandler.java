package cn.mivolix.gdcontainer.framework.message.mq;

import cn.mivolix.gdcontainer.framework.message.Message;

/**
 * 消息处理接口，继承于消息订阅者接口，增加对指定消息类型支持判断
 */
public interface MessageHandler extends Subscriber.ChannelsGetter {
	/**
	 * 根据消息类型将消息交给业务处理器进行处理。
	 * 
	 * @param message 待处理的消息
	 */
	void handle(Message message);

	/**
	 * 消息处理器是否处理该消息
	 * 
	 * @return 该消息处理器是否支持该消息的处理
	 */
	boolean supports(Message message);

}
