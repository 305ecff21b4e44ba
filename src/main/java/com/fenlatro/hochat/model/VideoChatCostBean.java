/*
 * Reply holder with a string code and message and a result whose single field, prepaypop, is kept
 * as a string.
 */
package com.fenlatro.hochat.model;

public class VideoChatCostBean {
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
        private String prepaypop;

        public String getPrepaypop() {
            return prepaypop;
        }
    }
}
