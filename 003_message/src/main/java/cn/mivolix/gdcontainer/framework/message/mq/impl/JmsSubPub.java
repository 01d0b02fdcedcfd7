/*
 * Maps the Publisher and Subscriber contracts onto JMS topics through Spring. Publishing sends the
 * message content as a text message to the topic named by its channel. Subscribing points one
 * listener container at the listener's channels, turns each incoming text message back into a
 * Message whose channel is taken from the destination, and forwards it. A client id makes the
 * subscription durable. doSubscribe initializes and starts the container, so the listener's
 * channels must be final before it is called.
 */
package cn.mivolix.gdcontainer.framework.message.mq.impl;

import cn.mivolix.gdcontainer.framework.message.Message;
import cn.mivolix.gdcontainer.framework.message.mq.SubPub;
import cn.mivolix.gdcontainer.framework.message.mq.Subscriber;

import java.io.IOException;
import java.util.stream.Collectors;

import javax.jms.ConnectionFactory;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;
import org.springframework.jms.listener.DefaultMessageListenerContainer;

/**
 * 基于jms的消息通道的实现
 * 
 */
public class JmsSubPub implements SubPub {
	private static final Logger logger = LoggerFactory.getLogger(JmsSubPub.class);
	private static final String TOPIC_PREFIX = "topic://";
	private final JmsTemplate template;
	private final DefaultMessageListenerContainer container;

	public JmsSubPub(ConnectionFactory factory) {
		this(factory, null);
	}

	public JmsSubPub(ConnectionFactory factory, String clientId) {
		template = new JmsTemplate(factory);
		// With the pub/sub domain on, channel names resolve to topics rather than queues.
		template.setPubSubDomain(true);
		container = new DefaultMessageListenerContainer();
		container.setConnectionFactory(factory);
		container.setPubSubDomain(true);
		// 订阅消费设置为一个连接一个线程
		container.setConcurrency("1");
		// A durable subscription needs a client id, so without one the subscription stays
		// non-durable.
		if (clientId == null) {
			container.setSubscriptionDurable(false);
		} else {
			container.setSubscriptionDurable(true);
			container.setClientId(clientId);
		}
	}

	@Override
	public void doPublish(Message message) {
		template.send(message.getChannel(), new MessageCreator() {
			@Override
			public javax.jms.Message createMessage(Session session) throws JMSException {
				return session.createTextMessage(message.getContent());
			}
		});
		logger.info("doPublish message to 【{}】==> {}", message.getChannel(), message.getContent());
	}

	@Override
	public void doSubscribe(Subscriber.MessageListener listener) {
		// All channels are joined into one destination name, for example {a, b} becomes "a,b", in
		// the set's iteration order.
		container.setDestinationName(listener.getChannels().stream().collect(Collectors.joining(",")));
		container.setMessageListener(new javax.jms.MessageListener() {

			@Override
			public void onMessage(javax.jms.Message message) {

				String content;
				String topic;
				// Only text messages are forwarded; any other type is logged and skipped.
				if (!(message instanceof TextMessage)) {
					logger.warn("Unsupported message type:[{}] ", message.getClass());
					return;
				}
				TextMessage textMessage = (TextMessage) message;
				Destination destination = null;
				try {
					destination = message.getJMSDestination();
				} catch (JMSException e1) {
					logger.warn("Fail to get JMSDestination", e1);
					return;
				}
				if (destination == null) {
					logger.warn("Destination is null:{}", message);
					return;
				}

				topic = destination.toString();
				if (!topic.startsWith(TOPIC_PREFIX)) {
					logger.warn("Fail to analysis topic text:{}", message);
					return;
				}
				topic = topic.split(TOPIC_PREFIX)[1];

				try {
					content = textMessage.getText();
				} catch (JMSException e) {
					logger.warn("Fail to get text from message", e);
					return;
				}
				logger.info("receive message from 【{}】 ==>{}", topic, content);
				// The channel is set from the actual destination so that handlers' supports checks
				// can compare it.
				listener.onMessage(Message.builder().content(content).channel(topic).build());
			}
		});
		container.initialize();
		container.start();
	}

	@Override
	public void close() throws IOException {
		logger.info("Closing JmsSubPub.");
		// Destroying the container stops its consumers and ends the subscription.
		container.destroy();
	}
}
