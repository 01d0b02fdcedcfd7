package cn.mivolix.gdcontainer.framework.message.autoconfig;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * 消息服务配置，前缀gdc.mq
 *
 */
@Getter
@Setter
@ConfigurationProperties(prefix = "gdc.mq")
public class MqProperties {
	private String host;
	private int port;
	private String username;
	private String password;
	/**
	 * With a clientId, JMS subscriptions are durable and keyed by it.
	 */
	private String clientId;
	/**
	 * 消息调度线程池大小
	 */
	private int dispatcherThreadPoolSize = 10;
}
