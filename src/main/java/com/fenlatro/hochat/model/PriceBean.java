/*
 * Models a price reply: code and msg plus a result with audioprice and videoprice strings, which
 * callers must parse before any arithmetic.
 */
package com.fenlatro.hochat.model;

public class PriceBean {
    private String code;
    private String msg;
    private ResultBean result;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean {
        private String audioprice;
        private String videoprice;

        public String getAudioprice() {
            return audioprice;
        }

        public String getVideoprice() {
            return videoprice;
        }
    }
}
