/*
 * Implements the queue as Redis lists reached through a Jedis pool, with each channel mapped to a
 * list key under a fixed prefix. Sending appends to the tail and receiving blocks on the head, so
 * each channel delivers in first-in, first-out order. Every call borrows a connection and gives it
 * back on exit, and closing shuts the pool.
 */
package cn.mivolix.gdcontainer.framework.message.mq.queue.impl;

import cn.mivolix.gdcontainer.framework.message.Message;
import cn.mivolix.gdcontainer.framework.message.mq.queue.Queue;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisQueue implements Queue {
	private static final Logger logger = LoggerFactory.getLogger(RedisQueue.class);
	/**
	 * Every list key gets this prefix, so channel orders becomes key redis_queue_orders.
	 */
	private static final String CHANNEL_PREFIX = "redis_queue_";
	private JedisPool jedisPool;
	/**
	 * The ip and port fields only feed log lines; the pool keeps its own connection settings.
	 */
	private String ip;
	private int port;

	public RedisQueue(String ip, int port) {
		JedisPoolConfig config = new JedisPoolConfig();
		// The pool allows up to 1024 connections and keeps 5 idle. Borrowers wait up to 100000 ms,
		// and each connection is validated before use.
		config.setMaxTotal(1024);
		config.setMaxIdle(5);
		config.setMaxWaitMillis(100000);
		config.setTestOnBorrow(true);

		jedisPool = new JedisPool(config, ip, port);
		this.ip = ip; 
		this.port = port;
	}

	@Override
	public Message receive(String channel) {
		try (Jedis jedis = jedisPool.getResource()) {
			// The call blocks for up to Integer.MAX_VALUE seconds. The reply pairs the key with
			// the value, so index 1 holds the content.
			List<String> result = jedis.blpop(Integer.MAX_VALUE, CHANNEL_PREFIX + channel);
			String content = result.get(1);
			logger.info("receive message from 【{}@{}:{}】 ==>{}", channel,this.ip,this.port, content);
			return Message.builder().channel(channel).content(content).build();
		}
	}

	@Override
	public void send(Message message) {
		try (Jedis jedis = jedisPool.getResource()) {
			jedis.rpush(CHANNEL_PREFIX + message.getChannel(), message.getContent());
			logger.info("send message to 【{}@{}:{}】==> {}", message.getChannel(),this.ip,this.port, message.getContent());
		}
	}

	@Override
	public void close() throws IOException {
		jedisPool.close();
	}

}
