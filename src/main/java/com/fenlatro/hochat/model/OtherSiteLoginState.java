/*
 * Reads only a reply's code and msg strings; it has no result member.
 */
package com.fenlatro.hochat.model;

public class OtherSiteLoginState {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
