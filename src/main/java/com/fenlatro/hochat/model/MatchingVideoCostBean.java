/*
 * Models a matching cost reply: code and msg plus a result with diamond, prepaypop and price, all
 * held as strings that callers parse themselves.
 */
package com.fenlatro.hochat.model;

public class MatchingVideoCostBean {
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
        private String diamond;
        private String prepaypop;
        private String price;

        public String getDiamond() {
            return diamond;
        }

        public String getPrepaypop() {
            return prepaypop;
        }

        public String getPrice() {
            return price;
        }
    }
}
