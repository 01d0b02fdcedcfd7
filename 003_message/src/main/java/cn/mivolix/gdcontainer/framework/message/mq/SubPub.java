package cn.mivolix.gdcontainer.framework.message.mq;

import java.io.Closeable;

/**
 * 消息订阅和发布接口，统一消息订阅和发布的操作基类
 */
public interface SubPub extends Publisher, Subscriber, Closeable {

}
