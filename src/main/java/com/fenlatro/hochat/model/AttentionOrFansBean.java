/*
 * Response wrapper holding a code, a message and a result with two user lists. Entries in list
 * carry age, avatar, nationalflag, nickname and userid. Entries in recommendlist carry avatar,
 * nickname, userid and a select flag. Every value is a String except select, which is the only
 * field with a setter.
 */
package com.fenlatro.hochat.model;

import java.util.List;

public class AttentionOrFansBean {
    /**
     * code is a String, so status checks must compare text with equals rather than ==.
     */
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
         * Both lists start as null and stay null unless filled, so callers should check before
         * iterating.
         */
        private List<ListBean> list;
        private List<RecommendlistBean> recommendlist;

        public List<ListBean> getList() {
            return list;
        }

        public List<RecommendlistBean> getRecommendlist() {
            return recommendlist;
        }

        public static class ListBean {
            /**
             * age is held as a String, so sorting or arithmetic on it needs parsing first.
             */
            private String age;
            private String avatar;
            private String nationalflag;
            private String nickname;
            private String userid;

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

            public String getUserid() {
                return userid;
            }
        }

        public static class RecommendlistBean {
            private String avatar;
            private String nickname;
            private String userid;
            /**
             * Defaults to false; the mark lives on the entry object, so it lasts as long as that
             * entry is kept.
             */
            private boolean select;

            public String getAvatar() {
                return avatar;
            }

            public String getNickname() {
                return nickname;
            }

            public String getUserid() {
                return userid;
            }

            public boolean isSelect() {
                return select;
            }

            public void setSelect(boolean select) {
                this.select = select;
            }
        }
    }
}
