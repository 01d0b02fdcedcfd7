/*
 * Tests the message auto-configuration against an embedded ActiveMQ broker. Handler beans and
 * annotated handler methods both receive published messages, a channel claimed twice fails
 * startup, the dispatcher drops messages for unknown channels, and the JMS queue returns messages
 * in send order. The broker starts on a free port before the Spring context, its host and port
 * become gdc.mq system properties, and the dispatcher pool is set to two threads. Every recording
 * handler writes into the shared RECEIVED queue, which the tests poll with a timeout because
 * delivery runs on dispatcher threads.
 */
package cn.mivolix.gdcontainer.framework.message;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import cn.mivolix.gdcontainer.framework.message.annotation.MessageHandlerAnno;
import cn.mivolix.gdcontainer.framework.message.annotation.SubscribeMapping;
import cn.mivolix.gdcontainer.framework.message.mq.AbstractMessageHandler;
import cn.mivolix.gdcontainer.framework.message.mq.MessageDispatcher;
import cn.mivolix.gdcontainer.framework.message.mq.Publisher;
import cn.mivolix.gdcontainer.framework.message.mq.impl.JmsSubPub;
import cn.mivolix.gdcontainer.framework.message.mq.queue.impl.JMSQueue;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.AbstractRegion;
import org.apache.activemq.broker.region.RegionBroker;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = MqConfigurationTest.App.class, properties = "gdc.mq.dispatcherThreadPoolSize=2")
public class MqConfigurationTest {
    /**
     * Shared by every recording handler across tests, so each test polls only as many messages as
     * it caused.
     */
    static final BlockingQueue<Message> RECEIVED = new LinkedBlockingQueue<>();
    static BrokerService broker;

    /**
     * A handler for one fixed channel that adds each message it is given to RECEIVED.
     */
    static class ChannelHandler extends AbstractMessageHandler {
        private final String channel;

        ChannelHandler(String channel) {
            this.channel = channel;
        }

        @Override
        public String getChannel() {
            return channel;
        }

        @Override
        public void handle(Message message) {
            RECEIVED.add(message);
        }
    }

    /**
     * Registered through the annotation; its method handles channel c2.
     */
    @MessageHandlerAnno
    public static class AnnotatedHandler {
        @SubscribeMapping("c2")
        public void onC2(Message message) {
            RECEIVED.add(message);
        }
    }

    /**
     * Maps c2 as well as c3, so alongside AnnotatedHandler c2 is claimed twice; only
     * TwoMethodsOnOneChannel imports it.
     */
    @MessageHandlerAnno
    public static class OtherAnnotatedHandler {
        @SubscribeMapping({ "c3", "c2" })
        public void on(Message message) {
        }
    }

    @Configuration
    @EnableAutoConfiguration
    @Import(AnnotatedHandler.class)
    static class App {
        @Bean
        public ChannelHandler c1Handler() {
            return new ChannelHandler("c1");
        }
    }

    /**
     * c2 is claimed both by this bean and by AnnotatedHandler's method, a conflict that startup
     * must reject.
     */
    @Configuration
    @EnableAutoConfiguration
    @Import(AnnotatedHandler.class)
    static class BeanAndMethodOnOneChannel {
        @Bean
        public ChannelHandler c2Handler() {
            return new ChannelHandler("c2");
        }
    }

    /**
     * Imports two annotated classes whose methods both map c2.
     */
    @Configuration
    @EnableAutoConfiguration
    @Import({ AnnotatedHandler.class, OtherAnnotatedHandler.class })
    static class TwoMethodsOnOneChannel {
    }

    @Autowired
    private Publisher publisher;

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        broker.addConnector("tcp://127.0.0.1:0");
        broker.start();
        System.setProperty("gdc.mq.host", "127.0.0.1");
        System.setProperty("gdc.mq.port", "" + broker.getTransportConnectors().get(0).getConnectUri().getPort());
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        broker.stop();
    }

    /**
     * Polls every 100 ms, for up to ten seconds, until the broker has a topic subscription, since
     * messages published before that are not delivered.
     */
    static void awaitSubscriber() throws Exception {
        for (int i = 0; i < 100 && ((AbstractRegion) ((RegionBroker) broker.getRegionBroker()).getTopicRegion()).getSubscriptions().isEmpty(); i++) {
            Thread.sleep(100);
        }
    }

    @Test
    public void handlerBeanAndAnnotatedMethodReceiveTheirMessages() throws Exception {
        assertThat(publisher).isInstanceOf(JmsSubPub.class);
        awaitSubscriber();
        publisher.doPublish(Message.builder().channel("c1").content("to bean").build());
        publisher.doPublish(Message.builder().channel("c2").content("to method").build());
        // Collected by channel because, with two dispatcher threads, the two messages may arrive
        // in either order.
        Map<String, String> contents = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            Message message = RECEIVED.poll(10, TimeUnit.SECONDS);
            assertThat(message).isNotNull();
            contents.put(message.getChannel(), message.getContent());
        }
        assertThat(contents).containsEntry("c1", "to bean").containsEntry("c2", "to method");
    }

    @Test
    public void aChannelClaimedTwiceFailsStartup() {
        // Each configuration starts as its own application outside the test context, and the
        // exception's root cause must be MessageRuntimeException.
        for (Class<?> config : new Class<?>[] { BeanAndMethodOnOneChannel.class, TwoMethodsOnOneChannel.class }) {
            assertThatThrownBy(() -> new SpringApplicationBuilder(config).web(false).run().close())
                    .hasRootCauseInstanceOf(MessageRuntimeException.class);
        }
    }

    @Test
    public void dispatcherDropsMessagesThatNoHandlerSupports() throws Exception {
        // Built directly, outside Spring, with one thread and one handler for c9.
        MessageDispatcher dispatcher = new MessageDispatcher(1, Collections.singletonList(new ChannelHandler("c9")));
        // Nothing handles the unknown channel, so the first message polled is the c9 one.
        dispatcher.onMessage(Message.builder().channel("unknown").content("dropped").build());
        dispatcher.onMessage(Message.builder().channel("c9").content("handled").build());
        assertThat(RECEIVED.poll(10, TimeUnit.SECONDS).getContent()).isEqualTo("handled");
        dispatcher.close();
    }

    @Test
    public void jmsQueueIsFifo() throws Exception {
        // Connects straight to the broker's actual port, with no Spring context involved.
        JMSQueue queue = new JMSQueue(new ActiveMQConnectionFactory(broker.getTransportConnectors().get(0).getConnectUri()));
        queue.send(Message.builder().channel("q").content("one").build());
        queue.send(Message.builder().channel("q").content("two").build());
        // Messages come back in the order sent: one, then two.
        assertThat(queue.receive("q").getContent()).isEqualTo("one");
        assertThat(queue.receive("q").getContent()).isEqualTo("two");
    }
}
