/*
 * Response wrapper whose result is a flat record of six strings, coins, isvip, mode, paymode,
 * price and userid, each read through a getter.
 */
package com.fenlatro.hochat.model;

public class CommBean {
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
        /**
         * Values such as coins and price are strings, so they must be parsed before any
         * arithmetic, and parsing can fail on empty or malformed text.
         */
        private String coins;
        private String isvip;
        private String mode;
        private String paymode;
        private String price;
        private String userid;

        public String getCoins() {
            return coins;
        }

        public String getIsvip() {
            return isvip;
        }

        public String getMode() {
            return mode;
        }

        public String getPaymode() {
            return paymode;
        }

        public String getPrice() {
            return price;
        }

        public String getUserid() {
            return userid;
        }
    }
}
