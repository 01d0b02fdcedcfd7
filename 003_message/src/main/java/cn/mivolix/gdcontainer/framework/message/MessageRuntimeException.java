/*
 * Unchecked exception with only a text message; the subscriber startup throws it when a channel is
 * mapped more than once.
 */
package cn.mivolix.gdcontainer.framework.message;

/**
 * 消息运行时异常
 *
 */
public class MessageRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MessageRuntimeException(String message) {
		super(message);
	}

}
