/*
 * Response wrapper whose result holds two lists, autohello and autoreply. Their entries share the
 * same four string fields: content, contenttype, msgid and state. The two entry classes are
 * separate types of identical shape, so code written for one cannot take the other without
 * conversion.
 */
package com.fenlatro.hochat.model;

import java.util.List;

public class AutoMsg {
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
         * Both lists stay null unless filled, so callers should check for null before iterating.
         */
        private List<AutohelloBean> autohello;
        private List<AutoreplyBean> autoreply;

        public List<AutohelloBean> getAutohello() {
            return autohello;
        }

        public List<AutoreplyBean> getAutoreply() {
            return autoreply;
        }

        public static class AutohelloBean {
            private String content;
            /**
             * contenttype and state are strings, so their values must be compared as text with
             * equals.
             */
            private String contenttype;
            private String msgid;
            private String state;

            public String getContent() {
                return content;
            }

            public String getContenttype() {
                return contenttype;
            }

            public String getMsgid() {
                return msgid;
            }

            public String getState() {
                return state;
            }
        }

        public static class AutoreplyBean {
            private String content;
            private String contenttype;
            private String msgid;
            private String state;

            public String getContent() {
                return content;
            }

            public String getContenttype() {
                return contenttype;
            }

            public String getMsgid() {
                return msgid;
            }

            public String getState() {
                return state;
            }
        }
    }
}
