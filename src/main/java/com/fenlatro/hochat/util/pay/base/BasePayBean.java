/*
 * Generic pay response envelope: a status code, a message, and a result payload of type T.
 */
package com.fenlatro.hochat.util.pay.base;

public class BasePayBean<T> {
    private String code;
    private String msg;
    private T result;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
