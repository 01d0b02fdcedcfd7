/*
 * Pairs a channel name with text content, built through the Lombok builder.
 */
package cn.mivolix.gdcontainer.framework.message;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * 消息
 *
 */
@Builder
@Getter
@ToString
public class Message {
	private String channel;
	private String content;
}
