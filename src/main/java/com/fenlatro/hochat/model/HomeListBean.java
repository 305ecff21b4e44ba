/*
 * Models a home list reply: code and msg plus a result whose list holds one ListBean per user,
 * each with profile strings and an optional banner list. No field is assigned within these
 * classes, so values stay null until filled by reflection. The getters hand back the stored lists
 * themselves.
 */
package com.fenlatro.hochat.model;

import java.util.List;

public class HomeListBean {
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
        private List<ListBean> list;

        public List<ListBean> getList() {
            return list;
        }

        /**
         * Declared at the ResultBean level although only ListBean refers to it. Moving it changes
         * its qualified name, HomeListBean.ResultBean.BannerlistBean, for every importer.
         */
        public static class BannerlistBean {
            private String imgurl;
            private String linkurl;
            private String title;

            public String getImgurl() {
                return imgurl;
            }

            public String getLinkurl() {
                return linkurl;
            }

            public String getTitle() {
                return title;
            }
        }

        public static class ListBean {
            private String age;
            private String avatar;
            /**
             * Null when an entry carries no banners, so iterate only after a null check.
             */
            private List<BannerlistBean> bannerlist;
            /**
             * isfollow and onlinestate are flags held as Strings, not booleans, and may be null.
             */
            private String isfollow;
            private String nationalflag;
            private String nickname;
            private String onlinestate;
            private String personalsign;
            private String userid;
            private String videoprice;
            private String viewvideourl;

            public String getAge() {
                return age;
            }

            public String getAvatar() {
                return avatar;
            }

            public List<BannerlistBean> getBannerlist() {
                return bannerlist;
            }

            public String getIsfollow() {
                return isfollow;
            }

            public String getNationalflag() {
                return nationalflag;
            }

            public String getNickname() {
                return nickname;
            }

            public String getOnlinestate() {
                return onlinestate;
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

            public String getViewvideourl() {
                return viewvideourl;
            }
        }
    }
}
