/*
 * Checks that department messages published on the message channel reach every DeptEventListener
 * bean, even when an earlier listener throws. An embedded ActiveMQ broker is started on a free
 * port before the Spring context, and its host and port are passed on as gdc.mq system properties;
 * Elasticsearch auto-configuration is excluded. The failing listener is ordered first and the
 * recording listener second, so each entry the recorder adds to EVENTS shows that the failure did
 * not stop delivery.
 */
package cn.mivolix.gdcontainer.framework.core.event;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mivolix.gdcontainer.framework.message.Message;
import cn.mivolix.gdcontainer.framework.message.mq.Publisher;

import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.broker.region.AbstractRegion;
import org.apache.activemq.broker.region.RegionBroker;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.annotation.Order;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest(classes = DeptEventTest.App.class, properties = "spring.autoconfigure.exclude="
        + "org.springframework.boot.autoconfigure.data.elasticsearch.ElasticsearchAutoConfiguration")
public class DeptEventTest {
    /**
     * Filled by the recording listener; the test polls it with timeouts because messages arrive on
     * other threads.
     */
    static final BlockingQueue<String> EVENTS = new LinkedBlockingQueue<>();
    static BrokerService broker;

    @Configuration
    @EnableAutoConfiguration
    static class App {
        /**
         * Ordered ahead of the recorder and throws on every event, so the recorder only sees
         * messages if one listener's failure does not stop the rest.
         */
        @Bean
        @Order(1)
        public DeptEventListener failingListener() {
            return new DeptEventListener() {
                @Override
                public void onDeptDelete(List<Long> deptIds) {
                    throw new IllegalStateException("listener failure");
                }

                @Override
                public void onDeptChange(Long deptId, String deptName) {
                    throw new IllegalStateException("listener failure");
                }
            };
        }

        @Bean
        @Order(2)
        public DeptEventListener recordingListener() {
            return new DeptEventListener() {
                @Override
                public void onDeptDelete(List<Long> deptIds) {
                    EVENTS.add("delete " + deptIds);
                }

                @Override
                public void onDeptChange(Long deptId, String deptName) {
                    EVENTS.add("change " + deptId + " " + deptName);
                }
            };
        }
    }

    @Autowired
    private Publisher publisher;

    @BeforeClass
    public static void startBroker() throws Exception {
        broker = new BrokerService();
        broker.setPersistent(false);
        broker.setUseJmx(false);
        // Port 0 lets the system pick a free port; the real port is read back from the connector
        // after start.
        broker.addConnector("tcp://127.0.0.1:0");
        broker.start();
        // Set as system properties so that the gdc.mq settings pick them up when the context
        // starts after this method.
        System.setProperty("gdc.mq.host", "127.0.0.1");
        System.setProperty("gdc.mq.port", "" + broker.getTransportConnectors().get(0).getConnectUri().getPort());
    }

    @AfterClass
    public static void stopBroker() throws Exception {
        broker.stop();
    }

    @Test
    public void departmentMessagesReachEveryListener() throws Exception {
        // Waits up to ten seconds (100 tries of 100 ms) for a topic subscription to appear on the
        // broker, since a topic message published before any subscriber attaches is not delivered.
        for (int i = 0; i < 100 && ((AbstractRegion) ((RegionBroker) broker.getRegionBroker()).getTopicRegion())
                .getSubscriptions().isEmpty(); i++) {
            Thread.sleep(100);
        }
        publisher.doPublish(Message.builder().channel(DeptEventHandler.EVENT_ON_DEPT_DELETE).content("{\"deptIds\":[3,4]}").build());
        assertThat(EVENTS.poll(10, TimeUnit.SECONDS)).isEqualTo("delete [3, 4]");
        // an id beyond the int range is parsed as a Long
        publisher.doPublish(Message.builder().channel(DeptEventHandler.EVENT_ON_DEPT_DELETE).content("{\"deptIds\":[3,3000000000]}").build());
        assertThat(EVENTS.poll(10, TimeUnit.SECONDS)).isEqualTo("delete [3, 3000000000]");

        // An empty id list produces no event: the next entry polled is the change event, and
        // nothing else arrives within 500 ms after it.
        publisher.doPublish(Message.builder().channel(DeptEventHandler.EVENT_ON_DEPT_DELETE).content("{\"deptIds\":[]}").build());
        publisher.doPublish(Message.builder().channel(DeptEventHandler.EVENT_ON_DEPT_CHANGE)
                .content("{\"deptId\":5,\"deptName\":\"R&D\"}").build());
        assertThat(EVENTS.poll(10, TimeUnit.SECONDS)).isEqualTo("change 5 R&D");
        assertThat(EVENTS.poll(500, TimeUnit.MILLISECONDS)).isNull();
    }
}
