/*
 * Response envelope with a success flag, a message and a payload; the static factories build
 * success or error instances, and setData returns the object so calls can chain.
 */
package cn.mivolix.gdcontainer.framework.web.gdui.bean;

import lombok.Getter;

/**
 * gdui 响应传对象，可直接转json返回
 */
@Getter
public class BaseGduiDTO<T> {
    /**
     * Starts as true, so ok() and plain instances count as successful; only error() sets it to
     * false.
     */
    private boolean success = true;
    private String msg;
    private T data;

    public BaseGduiDTO<T> setData(T data) {
        this.data = data;
        return this;
    }

    public static <T> BaseGduiDTO<T> ok() {
        return new BaseGduiDTO<>();
    }

    public static <T> BaseGduiDTO<T> ok(T data) {
        BaseGduiDTO<T> dto = new BaseGduiDTO<>();
        dto.data = data;
        return dto;
    }

    public static <T> BaseGduiDTO<T> error(String msg) {
        BaseGduiDTO<T> dto = new BaseGduiDTO<>();
        dto.success = false;
        dto.msg = msg;
        return dto;
    }
}
