/*
 * Reply holder with a string code and message and a result whose only field is a vid string; it
 * has getters only.
 */
package com.fenlatro.hochat.model;

public class StartVaBean {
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
        private String vid;

        public String getVid() {
            return vid;
        }
    }
}
