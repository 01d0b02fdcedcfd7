/*
 * Receives each subscribed message on the caller's thread and hands it to a worker pool, where the
 * first registered handler whose supports check passes processes it. Errors, including the case
 * where no handler matches, are logged and the message is dropped. The set of channels to
 * subscribe is the union of every handler's channels, read at the moment getChannels is called. A
 * single-thread scheduler started by the constructor logs pool statistics until close shuts down
 * both executors.
 */
package cn.mivolix.gdcontainer.framework.message.mq;

import cn.mivolix.gdcontainer.framework.message.Message;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 消息调度器
 */
public class MessageDispatcher implements Subscriber.MessageListener, Closeable {
	private static final Logger logger = LoggerFactory.getLogger(MessageDispatcher.class);
	// 执行消息调度的线程池(业务处理线程），非核心线程空闲停留时间为0
	private final ThreadPoolExecutor dispatcherThreadPool;

	private final ScheduledExecutorService scheduledExecutor;

	private List<MessageHandler> handlers;// 消息处理器列表

	public MessageDispatcher() {
		this(10, new ArrayList<>());
	}

	public MessageDispatcher(int poolSize) {
		this(poolSize, new ArrayList<>());
	}

	public MessageDispatcher(int poolSize, List<MessageHandler> handlers) {
		// With poolSize 10 there are 10 core threads, up to 100 threads and up to 10000 queued
		// tasks. Extra threads start only once the queue is full, and they end as soon as they go
		// idle because keep-alive is 0. When both limits are reached, the default policy makes
		// execute throw RejectedExecutionException to the caller of onMessage.
		this.dispatcherThreadPool = new ThreadPoolExecutor(poolSize, poolSize * 10, 0, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(poolSize * 1000));
		this.scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
		this.handlers = handlers;
		// Statistics are logged from construction on, with the first entry written immediately.
		runMonitor();
	}

	/**
	 * 消息调度
	 */
	private void doDispatch(Message message) throws NoHandlerSupportException {
		// 查找消息处理器
		MessageHandler handler = getBusinessHandler(message);
		// 消息处理
		handler.handle(message);
	}

	@Override
	public void onMessage(Message message) {
		// Every exception from lookup or handling is caught here, so a failed message is only
		// logged and is not retried.
		dispatcherThreadPool.execute(() -> {
			try {
				doDispatch(message);
			} catch (Exception e) {
				logger.error("Fail to doDispatch", e);
			}
		});
	}

	/**
	 * 消息处理器查找
	 */
	private MessageHandler getBusinessHandler(Message message) throws NoHandlerSupportException {
		// Order matters: the first handler that supports the message wins, even when later
		// handlers would also accept it.
		for (MessageHandler handler : handlers) {
			if (handler.supports(message)) {
				return handler;
			}
		}
		// With an empty handler list, every message ends up here.
		throw new NoHandlerSupportException("no hanlder support the message:" + message
				+ ",please check and add the BusinessHandler implement of this kind of message.");
	}

	/**
	 * 查找不到业务处理器的异常时抛出
	 */
	private class NoHandlerSupportException extends Exception {
		public NoHandlerSupportException(String message) {
			super(message);
		}

		private static final long serialVersionUID = 1L;

	}

	public List<MessageHandler> getHandlers() {
		return handlers;
	}

	public void setHandlers(List<MessageHandler> handlers) {
		this.handlers = handlers;
	}

	@Override
	public Set<String> getChannels() {
		// A set merges channels that several handlers share, and an empty handler list yields an
		// empty set.
		return handlers.stream().map(Subscriber.ChannelsGetter::getChannels).flatMap(Collection::stream).collect(Collectors.toSet());
	}

	private void runMonitor() {
		// The task runs every 5 minutes at a fixed rate, with no initial delay.
		scheduledExecutor
				.scheduleAtFixedRate(
						() -> {
							Map<String, Object> monitorData = new HashMap<>();
							monitorData.put("taskCount", dispatcherThreadPool.getTaskCount());
							monitorData.put("completedTaskCount", dispatcherThreadPool.getCompletedTaskCount());
							monitorData.put("largestPoolSize", dispatcherThreadPool.getLargestPoolSize());
							monitorData.put("poolSize", dispatcherThreadPool.getPoolSize());
							monitorData.put("activeCount", dispatcherThreadPool.getActiveCount());
							monitorData.put("corePoolSize", dispatcherThreadPool.getCorePoolSize());
							monitorData.put("maximumPoolSize", dispatcherThreadPool.getMaximumPoolSize());
							monitorData.put("queueSize", dispatcherThreadPool.getQueue().size());
							logger.info("Monitor result is {}", monitorData);
						},
						0,	// initialDelay
						5,	// period
						TimeUnit.MINUTES
				);

	}

	@Override
	public void close() throws IOException {
		// Shutdown stops new tasks but lets queued messages finish, and it does not wait for them.
		dispatcherThreadPool.shutdown();
		scheduledExecutor.shutdown();
	}
}
