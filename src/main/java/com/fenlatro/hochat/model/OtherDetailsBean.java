/*
 * Models a reply describing another user: code and msg plus a result wrapping one UserinfoBean.
 * That bean carries profile strings and two groups of unlock fields: an isunlock flag for chat,
 * mic, photo, social and video, and an unlockdiamond amount for chat, mic and social. All values
 * are strings, none is assigned inside the class, and each getter returns null until the object is
 * filled by reflection.
 */
package com.fenlatro.hochat.model;

public class OtherDetailsBean {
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
         * Shares many field names with the UserinfoBean types in LoginBean and PersonnelBean, but
         * it is a distinct class. Values cannot be assigned between them without copying each
         * field.
         */
        public static class UserinfoBean {
            private String age;
            private String authstate;
            private String avatar;
            /**
             * Only chat, mic and social have a diamond amount here; photo and video have an
             * isunlock flag without one.
             */
            private String chatunlockdiamond;
            private String fbaccount;
            /**
             * freeunlockcount is a count held as text. Integer.parseInt("3") gives 3, while null
             * throws NumberFormatException.
             */
            private String freeunlockcount;
            private String gender;
            private String googleaccount;
            private String isfollow;
            private String isunlockchat;
            private String isunlockmic;
            private String isunlockphoto;
            private String isunlocksocial;
            private String isunlockvideo;
            private String micunlockdiamond;
            private String nationalflag;
            private String nickname;
            private String psersonalsign;
            private String showvideourl;
            private String socialunlockdiamond;
            private String userid;
            /**
             * videoprice is text, like the price fields in the other replies, and must be parsed
             * before use.
             */
            private String videoprice;

            public String getAge() {
                return age;
            }

            public String getAuthstate() {
                return authstate;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getChatunlockdiamond() {
                return chatunlockdiamond;
            }

            public String getFbaccount() {
                return fbaccount;
            }

            public String getFreeunlockcount() {
                return freeunlockcount;
            }

            public String getGender() {
                return gender;
            }

            public String getGoogleaccount() {
                return googleaccount;
            }

            public String getIsfollow() {
                return isfollow;
            }

            public String getIsunlockchat() {
                return isunlockchat;
            }

            public String getIsunlockmic() {
                return isunlockmic;
            }

            public String getIsunlockphoto() {
                return isunlockphoto;
            }

            public String getIsunlocksocial() {
                return isunlocksocial;
            }

            public String getIsunlockvideo() {
                return isunlockvideo;
            }

            public String getMicunlockdiamond() {
                return micunlockdiamond;
            }

            public String getNationalflag() {
                return nationalflag;
            }

            public String getNickname() {
                return nickname;
            }

            public String getPsersonalsign() {
                return psersonalsign;
            }

            public String getShowvideourl() {
                return showvideourl;
            }

            public String getSocialunlockdiamond() {
                return socialunlockdiamond;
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
