/*
 * Reply holder whose result is a list of visitor entries. Each entry is a flat set of string
 * fields describing one visitor's profile and online state, with no nested types and no behaviour
 * of its own.
 */
package com.fenlatro.hochat.model;

import java.util.List;

public class VisitorBean {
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
         * Returned as it is; it may be null, since nothing here sets it.
         */
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Fields that look numeric, such as age and videoprice, and the onlinestatecolor value all
         * arrive as strings. A caller that needs a number or a colour has to parse them and handle
         * null or malformed text.
         */
        public static class ListBean {
            private String age;
            private String avatar;
            private String nationalflag;
            private String nickname;
            private String onlinestatecolor;
            private String onlinestatetxt;
            private String personalsign;
            private String userid;
            private String videoprice;

            public String getAge() {
                return age;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getNationalflag() {
                return nationalflag;
            }

            public String getNickname() {
                return nickname;
            }

            public String getOnlinestatecolor() {
                return onlinestatecolor;
            }

            public String getOnlinestatetxt() {
                return onlinestatetxt;
            }

            public String getPersonalsign() {
                return personalsign;
            }

            public String getUserid() {
                return userid;
            }

            public String getVideoprice() {
                return videoprice;
            }
        }
    }
}
