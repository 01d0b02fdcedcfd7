/*
 * Checks the Redis-backed messaging classes against a live server. One test makes a pub/sub round
 * trip that must end when the client is closed, and the other checks that a queue gives messages
 * back in the order they were sent. The pub/sub test runs the blocking subscribe call on a second
 * thread, while the test thread publishes, polls and finally closes.
 */
package cn.mivolix.gdcontainer.framework.message;

import static org.assertj.core.api.Assertions.assertThat;

import cn.mivolix.gdcontainer.framework.message.mq.Subscriber;
import cn.mivolix.gdcontainer.framework.message.mq.impl.RedisSubPub;
import cn.mivolix.gdcontainer.framework.message.mq.queue.impl.RedisQueue;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * Needs a redis-server on 127.0.0.1:6379 (.ci/run starts one).
 */
public class RedisTest {

    @Test
    public void redisSubPubDeliversUntilClosed() throws Exception {
        BlockingQueue<Message> received = new LinkedBlockingQueue<>();
        RedisSubPub subPub = new RedisSubPub("127.0.0.1", 6379);
        // doSubscribe runs on its own thread because the test expects it to keep running until
        // close is called; the listener only pushes each delivered message into the queue the test
        // thread polls.
        Thread subscriber = new Thread(() -> subPub.doSubscribe(new Subscriber.MessageListener() {
            @Override
            public Set<String> getChannels() {
                return Collections.singleton("redis_test_channel");
            }

            @Override
            public void onMessage(Message message) {
                received.add(message);
            }
        }));
        subscriber.start();
        Message message = null;
        // pub/sub keeps nothing for late subscribers: publish until the subscription is up
        for (int i = 0; i < 50 && message == null; i++) {
            subPub.doPublish(Message.builder().channel("redis_test_channel").content("hello").build());
            // Each round publishes again and waits up to 200 ms, so 50 rounds allow about 10
            // seconds; if nothing arrives, message stays null and the assertions below fail.
            message = received.poll(200, TimeUnit.MILLISECONDS);
        }
        assertThat(message.getChannel()).isEqualTo("redis_test_channel");
        assertThat(message.getContent()).isEqualTo("hello");
        subPub.close();
        // close must make doSubscribe return, or the thread is still alive after the 5 second
        // join.
        subscriber.join(5000);
        assertThat(subscriber.isAlive()).isFalse();
    }

    @Test
    public void redisQueueIsFifo() throws Exception {
        try (RedisQueue queue = new RedisQueue("127.0.0.1", 6379)) {
            queue.send(Message.builder().channel("redis_test_queue").content("one").build());
            queue.send(Message.builder().channel("redis_test_queue").content("two").build());
            // Both sends used the same channel, so the two receives must give "one" and then
            // "two".
            assertThat(queue.receive("redis_test_queue").getContent()).isEqualTo("one");
            assertThat(queue.receive("redis_test_queue").getContent()).isEqualTo("two");
        }
    }
}
