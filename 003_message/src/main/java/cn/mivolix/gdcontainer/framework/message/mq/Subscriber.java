/*
 * A subscriber accepts one MessageListener through doSubscribe. The listener both names the
 * channels to subscribe, through ChannelsGetter, and receives each delivered message through
 * onMessage.
 */
package cn.mivolix.gdcontainer.framework.message.mq;

import cn.mivolix.gdcontainer.framework.message.Message;

import java.util.Set;

/**
 * 消息订阅接口
 */
public interface Subscriber {
    interface ChannelsGetter {
        /**
         * 获取需要订阅的消息通道名称
         *
         * @return 需要订阅的消息
         */
        Set<String> getChannels();
    }

    interface MessageListener extends ChannelsGetter {
        /**
         * 接收订阅到的消息
         */
        void onMessage(Message message);
    }

    /**
     * 实现该接口实现消息订阅
     */
    void doSubscribe(MessageListener listener);
}
