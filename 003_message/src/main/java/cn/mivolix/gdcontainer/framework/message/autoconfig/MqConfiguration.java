/*
 * Declares the SubscriberStarter bean and one message-queue bean. Which starter factory method
 * applies depends on whether any MessageHandler bean exists. An ActiveMQ-backed JmsSubPub is
 * declared when the ActiveMQ and JmsTemplate classes are present. A Redis-backed RedisSubPub is
 * declared only when Jedis is present and ActiveMQ is not. Both read their connection settings
 * from MqProperties, and the Subscriber that each starter needs must come from the context.
 */
package cn.mivolix.gdcontainer.framework.message.autoconfig;

import cn.mivolix.gdcontainer.framework.message.annotation.SubscriberStarter;
import cn.mivolix.gdcontainer.framework.message.mq.MessageHandler;
import cn.mivolix.gdcontainer.framework.message.mq.Publisher;
import cn.mivolix.gdcontainer.framework.message.mq.Subscriber;
import cn.mivolix.gdcontainer.framework.message.mq.impl.JmsSubPub;
import cn.mivolix.gdcontainer.framework.message.mq.impl.RedisSubPub;

import java.util.ArrayList;
import java.util.List;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingClass;
import org.springframework.boot.autoconfigure.condition.SearchStrategy;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jms.core.JmsTemplate;

import redis.clients.jedis.JedisPool;

/**
 * MQ消息订阅自动化配置
 *
 */
@Configuration
@EnableConfigurationProperties(MqProperties.class)
public class MqConfiguration {

	/**
	 * Spring injects every MessageHandler bean into the list; the starter later adds the
	 * annotation handler to this list.
	 */
	@Bean
	@ConditionalOnBean(MessageHandler.class)
	public SubscriberStarter inspectProcessor(Subscriber subscriber, List<MessageHandler> handlers) {
		return new SubscriberStarter(subscriber, handlers);
	}

	@Bean
	@ConditionalOnMissingBean(MessageHandler.class)
	public SubscriberStarter defaultProcessor(Subscriber subscriber) {
		// With no handler beans, a fresh ArrayList still gives the starter a list that can accept
		// the generated annotation handler.
		return new SubscriberStarter(subscriber, new ArrayList<>());
	}

	@Configuration
	@ConditionalOnClass({ ActiveMQConnectionFactory.class, JmsTemplate.class })
	@ConditionalOnMissingBean(value = Publisher.class, search = SearchStrategy.CURRENT)
	public static class MqActivemqConfiguration {
		/**
		 * Jms订阅发布者
		 */
		@Bean(destroyMethod = "close")
		public JmsSubPub jmsSubPub(MqProperties mqProperties) {
			return new JmsSubPub(new ActiveMQConnectionFactory(mqProperties.getUsername(), mqProperties.getPassword(),
					"tcp://" + mqProperties.getHost() + ":" + mqProperties.getPort()), mqProperties.getClientId());
		}
	}

	@Configuration
	@ConditionalOnClass(JedisPool.class)
	@ConditionalOnMissingBean(value = Publisher.class, search = SearchStrategy.CURRENT)
	@ConditionalOnMissingClass("org.apache.activemq.ActiveMQConnectionFactory")
	public static class MqRedisConfiguration {
		/**
		 * Redis订阅发布者
		 */
		@Bean(destroyMethod = "close")
		public RedisSubPub redisSubPub(MqProperties mqProperties) {
			return new RedisSubPub(mqProperties.getHost(), mqProperties.getPort());
		}
	}
}
