/*
 * Adapts a JMS connection factory to the queue contract through a Spring JmsTemplate that is built
 * once in the constructor and shared by both calls. Sending wraps the content in a text message
 * addressed to the message's channel. Receiving unwraps text messages back into a message, and
 * each transfer is logged.
 */
package cn.mivolix.gdcontainer.framework.message.mq.queue.impl;

import cn.mivolix.gdcontainer.framework.message.Message;
import cn.mivolix.gdcontainer.framework.message.mq.queue.Queue;

import java.io.IOException;

import javax.jms.ConnectionFactory;
import javax.jms.JMSException;
import javax.jms.Session;
import javax.jms.TextMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.jms.core.MessageCreator;

public class JMSQueue implements Queue {
	private static final Logger logger = LoggerFactory.getLogger(JMSQueue.class);

	private final JmsTemplate template;

	public JMSQueue(ConnectionFactory cf) {
		template = new JmsTemplate(cf);
	}

	@Override
	public Message receive(String channel) {
		javax.jms.Message msg = template.receive(channel);
		// Only text payloads map onto message content; other JMS types are logged and turned into
		// a null result rather than an exception.
		if (!(msg instanceof TextMessage)) {
			logger.warn("Unsupported message type:[{}] ", msg.getClass());
			return null;
		}

		TextMessage textMessage = (TextMessage) msg;
		String content = null;
		try {
			content = textMessage.getText();
		} catch (JMSException e) {
			logger.warn("Fail to get text from message", e);
			return null;
		}
		logger.info("receive message from 【{}】 ==>{}", channel, content);
		return Message.builder().channel(channel).content(content).build();
	}

	@Override
	public void send(final Message message) {
		this.template.send(message.getChannel(), new MessageCreator() {
			public javax.jms.Message createMessage(Session session) throws JMSException {
				return session.createTextMessage(message.getContent());
			}
		});
		logger.info("send message to 【{}】==> {}", message.getChannel(), message.getContent());
	}

	/**
	 * Nothing is released here, so the connection factory passed in stays open.
	 */
	@Override
	public void close() throws IOException {
		// do nothing
	}
}
