/*
 * Combines receiving, sending and closing into one message queue contract.
 */
package cn.mivolix.gdcontainer.framework.message.mq.queue;

import java.io.Closeable;

public interface Queue extends Receiver, Sender, Closeable {


}
