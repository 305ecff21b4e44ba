/*
 * Reply holder with only a string code and message.
 */
package com.fenlatro.hochat.model;

public class User1V1Price {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
