/*
 * Unchecked exception that carries a pay response's code and message. The message is also passed
 * to RuntimeException, so getMessage returns it.
 */
package com.fenlatro.hochat.util.pay.base;

/** A pay response whose code is not "1". */
public class ResultException extends RuntimeException {
    private final String code;
    private final String msg;

    public ResultException(String code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
