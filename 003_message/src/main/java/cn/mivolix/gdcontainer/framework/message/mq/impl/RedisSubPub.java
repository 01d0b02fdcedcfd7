/*
 * Implements the publish/subscribe channel over Redis using a Jedis connection pool. doPublish
 * borrows a connection per message and publishes the content on the message's channel. doSubscribe
 * builds a listener that wraps each incoming content and channel back into a Message, then
 * subscribes to all of the listener's channels. close unsubscribes that listener and then closes
 * the pool; the subscription sits in a volatile field so that close, running on another thread
 * while doSubscribe blocks, sees it.
 */
package cn.mivolix.gdcontainer.framework.message.mq.impl;

import cn.mivolix.gdcontainer.framework.message.Message;
import cn.mivolix.gdcontainer.framework.message.mq.SubPub;
import cn.mivolix.gdcontainer.framework.message.mq.Subscriber;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.JedisPubSub;

/**
 * 基于redis pub/sub的消息通道的实现
 * 
 */
public class RedisSubPub implements SubPub {
	private static final Logger logger = LoggerFactory.getLogger(RedisSubPub.class);
	private final JedisPool jedisPool;
	private volatile JedisPubSub pubSub;

	public RedisSubPub(String host, int port) {
		// Up to 1024 connections with 5 kept idle; a borrow waits up to 100 seconds, and each
		// borrowed connection is tested first.
		JedisPoolConfig config = new JedisPoolConfig();
		config.setMaxTotal(1024);
		config.setMaxIdle(5);
		config.setMaxWaitMillis(100000);
		config.setTestOnBorrow(true);
		jedisPool = new JedisPool(config, host, port);
	}

	@Override
	public void doPublish(Message message) {
		// The connection returns to the pool when the try block ends.
		try (Jedis jedis = jedisPool.getResource()) {
			jedis.publish(message.getChannel(), message.getContent());
		}
		logger.info("doPublish message to 【{}】==> {}", message.getChannel(), message.getContent());
	}

	@Override
	public void doSubscribe(Subscriber.MessageListener listener) {
		pubSub = new JedisPubSub() {
			@Override
			public void onMessage(String channel, String content) {
				logger.info("receive message from 【{}】 ==>{}", channel, content);
				listener.onMessage(Message.builder().content(content).channel(channel).build());
			}
		};
		// Blocks the calling thread until close() unsubscribes.
		try (Jedis jedis = jedisPool.getResource()) {
			jedis.subscribe(pubSub, listener.getChannels().toArray(new String[0]));
		}
	}

	@Override
	public void close() throws IOException {
		logger.info("Closing RedisSubPub.");
		// Skips unsubscribe when doSubscribe was never called or the subscription has already
		// ended.
		if (pubSub != null && pubSub.isSubscribed()) {
			pubSub.unsubscribe();
		}
		jedisPool.close();
	}
}
