/*
 * Response wrapper whose result is one list of users, each with avatar, nickname and userid as
 * strings, all read-only through getters.
 */
package com.fenlatro.hochat.model;

import java.util.List;

public class BlankListBean {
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
         * The list stays null unless filled, so callers should check before iterating.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String avatar;
            private String nickname;
            /**
             * userid is a String, so ids must be compared with equals rather than ==.
             */
            private String userid;

            public String getAvatar() {
                return avatar;
            }

            public String getNickname() {
                return nickname;
            }

            public String getUserid() {
                return userid;
            }
        }
    }
}
