/*
 * Starts the subscriber when the Spring context starts. It first scans beans marked with
 * MessageHandlerAnno for methods carrying SubscribeMapping and builds a map from each channel to
 * its method. That map is wrapped in one generated MessageHandler, which is added to the injected
 * handlers. The combined list then goes to a MessageDispatcher, which the Subscriber drives on its
 * own thread. Startup fails with MessageRuntimeException if any channel is claimed twice, whether
 * by two annotated methods or by two handlers. The context and mqProperties must already be set
 * when start runs, which Spring's Aware and injection callbacks ensure before lifecycle start.
 */
package cn.mivolix.gdcontainer.framework.message.annotation;

import cn.mivolix.gdcontainer.framework.message.Message;
import cn.mivolix.gdcontainer.framework.message.MessageRuntimeException;
import cn.mivolix.gdcontainer.framework.message.autoconfig.MqProperties;
import cn.mivolix.gdcontainer.framework.message.mq.MessageDispatcher;
import cn.mivolix.gdcontainer.framework.message.mq.MessageHandler;
import cn.mivolix.gdcontainer.framework.message.mq.Subscriber;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.SmartLifecycle;
import org.springframework.core.annotation.AnnotationUtils;

/**
 * 订阅器启动器
 *
 */
public class SubscriberStarter implements SmartLifecycle, ApplicationContextAware {
	private final Logger logger = LoggerFactory.getLogger(this.getClass());

	private ApplicationContext applicationContext;

	private final Subscriber subscriber;

	/**
	 * startupSubscriber adds the generated annotation handler to this list, so the list passed in
	 * must accept add.
	 */
	private final List<MessageHandler> handlers;

	/**
	 * Field-injected and read only in startupSubscriber, for the dispatcher's thread pool size.
	 */
	@Autowired
	private MqProperties mqProperties;

	public SubscriberStarter(Subscriber subscriber, List<MessageHandler> handlers) {
		this.subscriber = subscriber;
		this.handlers = handlers;
	}

	@Override
	public void start() {
		// The steps must run in this order: scan the beans into a mapping, wrap the mapping in a
		// handler, then register the handlers and subscribe.
		startupSubscriber(subscriber,
				generateAnnotationMessageHandler(initializeMessageSubscribeMapping(applicationContext)));
	}

	/**
	 * 初始化消息订阅映射关系
	 */
	private Map<String, MessageHandlerMethod> initializeMessageSubscribeMapping(ApplicationContext context) {
		// 初始化消息处理器
		Map<String, Object> annotationMap = context.getBeansWithAnnotation(MessageHandlerAnno.class);
		// 消息订阅映射
		Map<String, MessageHandlerMethod> messageSubscribeMapping = new HashMap<>();

		for (Object bean : annotationMap.values()) {
			// getMethods returns only public methods, including inherited ones, so annotated
			// non-public methods are never mapped; findAnnotation also finds the annotation on an
			// overridden superclass or interface method.
			Method[] methods = bean.getClass().getMethods();
			for (Method method : methods) {
				SubscribeMapping subscribeMapping = AnnotationUtils.findAnnotation(method, SubscribeMapping.class);
				if (subscribeMapping == null) {
					continue;
				}
				String[] channels = subscribeMapping.value();
				// A SubscribeMapping with no channel names maps nothing and is skipped silently.
				if (channels.length == 0) {
					continue;
				}
				MessageHandlerMethod messageHandlerMethod = MessageHandlerMethod.builder().target(bean).method(method)
						.build();
				for (String channel : channels) {
					// The map is shared across all beans, so two methods that both list "order"
					// fail on the second one; a single method listing {"x","x"} also fails, and
					// the message names the same method twice.
					if (messageSubscribeMapping.containsKey(channel)) {
						throw new MessageRuntimeException(String.format(
								"Detected 2 or more methods[%s,%s] attached to the same channel[%s],please check it first.",
								messageHandlerMethod.getMethod(), messageSubscribeMapping.get(channel).getMethod(),
								channel));
					}
					messageSubscribeMapping.put(channel, messageHandlerMethod);
				}

				logger.info("Subscribe Mapped [{}] onto {}",
						Stream.of(channels).collect(Collectors.joining(",")), method);
			}
		}
		return messageSubscribeMapping;
	}

	/**
	 * 动态构建订阅监听处理器
	 */
	private MessageHandler generateAnnotationMessageHandler(Map<String, MessageHandlerMethod> subscribeMapping) {
		// This set is a snapshot of the mapped channels, taken once; getChannels and supports both
		// read it.
		Set<String> channels = subscribeMapping.keySet().stream().collect(Collectors.toSet());
		return new MessageHandler() {

			@Override
			public Set<String> getChannels() {
				return channels;
			}

			@Override
			public void handle(Message message) {
				// A channel with no mapped method is ignored without error.
				MessageHandlerMethod method = subscribeMapping.get(message.getChannel());
				if (method == null) {
					return;
				}
				try {
					// The message is the only argument passed, so a mapped method must take
					// exactly one Message-compatible parameter; otherwise IllegalArgumentException
					// is raised and only logged.
					method.getMethod().invoke(method.getTarget(), message);
				} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
					// Exceptions thrown by the handler method arrive wrapped in
					// InvocationTargetException; they are logged and not rethrown, so one failing
					// message does not stop the others.
					logger.error("Fail to handle message", e);
				}
			}

			@Override
			public boolean supports(Message message) {
				return channels.contains(message.getChannel());
			}

		};
	}

	/**
	 * 开启订阅者
	 * 
	 * @param subscriber                 订阅者
	 * @param annotationMessageHandler   标注订阅处理器
	 */
	private void startupSubscriber(Subscriber subscriber, MessageHandler annotationMessageHandler) {
		MessageDispatcher dispatcher = new MessageDispatcher(mqProperties.getDispatcherThreadPoolSize());
		// The annotation handler is always added, even with no mapped channels, so whether
		// anything is subscribed depends only on the channels the dispatcher reports.
		handlers.add(annotationMessageHandler);
		dispatcher.setHandlers(handlers);

		// If there are no channels, the method returns early: no duplicate check is made and no
		// subscriber thread is started.
		if (dispatcher.getChannels().isEmpty()) {
			logger.warn("DefaultSubscribeStarterThread is not started,because no message handler was found");
			return;
		}

		// Counts how often each channel appears across all handlers. For example, handler A with
		// {a,b} plus the annotation handler with {b} gives b=2, so the exception lists [b].
		List<String> channels = handlers.stream().flatMap(hand -> hand.getChannels().stream())
				.collect(Collectors.groupingBy(channel -> channel, Collectors.counting())).entrySet().stream()
				.filter(e -> e.getValue() > 1).map(e -> e.getKey()).collect(Collectors.toList());
		if (!channels.isEmpty()) {
			throw new MessageRuntimeException(String.format(
					"Detected 2 or more handlers attached to the same channel[%s],please check it first.",
					channels));
		}

		// doSubscribe runs on its own named thread, so start returns without waiting for the
		// subscription.
		new Thread(() -> {
			subscriber.doSubscribe(dispatcher);
		}, "DefaultSubscribeStarterThread").start();

		logger.info("DefaultSubscribeStarterThread is started");
	}

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}

	@Override
	public void stop() {

	}

	@Override
	public boolean isRunning() {
		return false;
	}

	@Override
	public int getPhase() {
		return 0;
	}

	/**
	 * Returning true makes Spring call start automatically when the context refreshes.
	 */
	@Override
	public boolean isAutoStartup() {
		return true;
	}

	@Override
	public void stop(Runnable callback) {

	}

}
