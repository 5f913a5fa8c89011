/*
 * Common envelope of server replies, with a status code, a message and a typed data payload.
 */
package com.selviro.ysframework.http.model;

/**
 *    desc   : 统一接口数据结构
 */
public class HttpData<T> {
    /** 200 为成功 */
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    /**
     * Any other code counts as failure, including 0 when the reply has no code.
     */
    public boolean isRequestSucceed() {
        return code == 200;
    }
}
