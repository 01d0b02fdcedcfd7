/*
 * Pairs a bean with one of its methods so that a message can be passed to that method by
 * reflection.
 */
package cn.mivolix.gdcontainer.framework.message.annotation;

import java.lang.reflect.Method;

import lombok.Builder;
import lombok.Getter;

@Builder
@Getter
public class MessageHandlerMethod {
	private Object target;

	private Method method;
}
