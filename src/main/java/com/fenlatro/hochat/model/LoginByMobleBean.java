package com.fenlatro.hochat.model;

public class LoginByMobleBean {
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
        private IminfoBean iminfo;
        private String isshver;
        private UserinfoBean userinfo;

        public IminfoBean getIminfo() {
            return iminfo;
        }

        public String getIsshver() {
            return isshver;
        }

        public UserinfoBean getUserinfo() {
            return userinfo;
        }

        public static class IminfoBean {
            private String imid;
            private String imsign;

            public String getImid() {
                return imid;
            }

            public String getImsign() {
                return imsign;
            }
        }

        public static class UserinfoBean {
            private String age;
            private String authstate;
            private String avatar;
            private String birthday;
            private String cash;
            private String coins;
            private String fanscount;
            private String followcount;
            private String gender;
            private String isguest;
            private String ispay;
            private String isvip;
            private String psersonalsign;
            private String userid;
            private String userpwd;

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

            public String getCash() {
                return cash;
            }

            public String getCoins() {
                return coins;
            }

            public String getFanscount() {
                return fanscount;
            }

            public String getFollowcount() {
                return followcount;
            }

            public String getGender() {
                return gender;
            }

            public String getIsguest() {
                return isguest;
            }

            public String getIspay() {
                return ispay;
            }

            public String getIsvip() {
                return isvip;
            }

            public String getPsersonalsign() {
                return psersonalsign;
            }

            public String getUserid() {
                return userid;
            }

            public String getUserpwd() {
                return userpwd;
            }
        }
    }
}
