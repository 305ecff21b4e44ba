/*
 * Models a weekly ranking reply: code and msg plus a result with two lists, one for last week and
 * one for this week. Both element types declare the same four string fields, avatar, nickname,
 * star and userid. They are still separate classes with no common supertype, so code that renders
 * both lists must handle each type or copy between them.
 */
package com.fenlatro.hochat.model;

import java.util.List;

public class LiveWeekStarRankBean {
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
         * Each list is null, not empty, when its key is missing. Its order is whatever order the
         * source gave.
         */
        private List<LastweekrecvlistBean> lastweekrecvlist;
        private List<ThisweekrecvlistBean> thisweekrecvlist;

        public List<LastweekrecvlistBean> getLastweekrecvlist() {
            return lastweekrecvlist;
        }

        public List<ThisweekrecvlistBean> getThisweekrecvlist() {
            return thisweekrecvlist;
        }

        public static class LastweekrecvlistBean {
            private String avatar;
            private String nickname;
            private String star;
            private String userid;

            public String getAvatar() {
                return avatar;
            }

            public String getNickname() {
                return nickname;
            }

            /**
             * star is text, so parse it before sorting numerically; string order puts "10" before
             * "9".
             */
            public String getStar() {
                return star;
            }

            public String getUserid() {
                return userid;
            }
        }

        public static class ThisweekrecvlistBean {
            private String avatar;
            private String nickname;
            private String star;
            private String userid;

            public String getAvatar() {
                return avatar;
            }

            public String getNickname() {
                return nickname;
            }

            public String getStar() {
                return star;
            }

            public String getUserid() {
                return userid;
            }
        }
    }
}
