package cn.mivolix.gdcontainer.framework.message.mq;

import cn.mivolix.gdcontainer.framework.message.Message;

import java.util.Collections;
import java.util.Set;

/**
 * 抽象的消息处理器，一个处理器对应一个消费通道：即该处理器仅处理当前配置好的消费通道的消息；<br/>
 * 继承该类和实现自己的业务来处理单一类型的消息
 */
public abstract class AbstractMessageHandler implements MessageHandler {

	/**
	 * 默认订阅 getChannel()对应的消息<br/>
	 * 需要在消息订阅之前初始化好MessageHandler的对象 <br/>
	 * 重新实现父类的方法来订阅多个消息通道 return Set.of(channel1,channel2,channel3);
	 */
	@Override
	public Set<String> getChannels() {
		// Returns an immutable single-element set; override this to subscribe to several channels.
		return Collections.singleton(getChannel());
	}

	/**
	 * 默认判断message.getChannel() 是否等于getChannel()
	 */
	@Override
	public boolean supports(Message message) {
		// getChannel() must not return null, or this throws NullPointerException; a null message
		// channel just yields false.
		return this.getChannel().equals(message.getChannel());
	}

	/**
	 * 获取处理的消息类型对应的消息通道
	 * 
	 * @return topic type handled by this handler
	 */
	public abstract String getChannel();

}
