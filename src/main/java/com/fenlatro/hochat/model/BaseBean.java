/*
 * Response wrapper whose result carries only a price, held as a String; code and msg are strings
 * too, all read through getters.
 */
package com.fenlatro.hochat.model;

public class BaseBean {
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
        private String price;

        public String getPrice() {
            return price;
        }
    }
}
