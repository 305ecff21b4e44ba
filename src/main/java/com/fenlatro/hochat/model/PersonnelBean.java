/*
 * Models a profile reply: code and msg plus a result wrapping one UserinfoBean of twenty-two
 * string fields. Compared with LoginBean's UserinfoBean, it adds bodyweight, height, country,
 * mobile, nickname, fbaccount, googleaccount, nohistate and videoauthstate, and it lacks ispay and
 * userpwd. No field is assigned here, so every value reads null until the object is filled by
 * reflection.
 */
package com.fenlatro.hochat.model;

public class PersonnelBean {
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
        private UserinfoBean userinfo;

        public UserinfoBean getUserinfo() {
            return userinfo;
        }

        /**
         * A separate class from the other UserinfoBean types, so nothing converts between them
         * automatically. A field added here is not seen by LoginBean or OtherDetailsBean.
         */
        public static class UserinfoBean {
            private String age;
            /**
             * authstate and videoauthstate are distinct strings and can hold different values for
             * the same user.
             */
            private String authstate;
            private String avatar;
            private String birthday;
            /**
             * bodyweight and height are text, so any unit or decimal handling falls to the caller.
             * Double.parseDouble on null throws NullPointerException.
             */
            private String bodyweight;
            private String cash;
            private String coins;
            private String country;
            private String fanscount;
            private String fbaccount;
            private String followcount;
            private String gender;
            private String googleaccount;
            private String height;
            private String isguest;
            private String isvip;
            private String mobile;
            private String nickname;
            private String nohistate;
            private String psersonalsign;
            private String userid;
            private String videoauthstate;

            public String getAge() {
                return age;
            }

            public String getAuthstate() {
                return authstate;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getBirthday() {
                return birthday;
            }

            public String getBodyweight() {
                return bodyweight;
            }

            public String getCash() {
                return cash;
            }

            public String getCoins() {
                return coins;
            }

            public String getCountry() {
                return country;
            }

            public String getFanscount() {
                return fanscount;
            }

            public String getFbaccount() {
                return fbaccount;
            }

            public String getFollowcount() {
                return followcount;
            }

            public String getGender() {
                return gender;
            }

            public String getGoogleaccount() {
                return googleaccount;
            }

            public String getHeight() {
                return height;
            }

            public String getIsguest() {
                return isguest;
            }

            public String getIsvip() {
                return isvip;
            }

            public String getMobile() {
                return mobile;
            }

            public String getNickname() {
                return nickname;
            }

            public String getNohistate() {
                return nohistate;
            }

            public String getPsersonalsign() {
                return psersonalsign;
            }

            public String getUserid() {
                return userid;
            }

            public String getVideoauthstate() {
                return videoauthstate;
            }
        }
    }
}
