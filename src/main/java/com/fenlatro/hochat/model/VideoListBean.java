/*
 * Reply holder shaped like VideoList, but its item has only imgurl, vid and videourl, with no
 * title, no constructor and no Serializable. These items therefore cannot go into a Serializable
 * extra as they are.
 */
package com.fenlatro.hochat.model;

import java.util.List;

public class VideoListBean {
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
        private List<VideolistBean> videolist;

        public List<VideolistBean> getVideolist() {
            return videolist;
        }

        /**
         * Every getter may return null, since nothing here assigns the fields.
         */
        public static class VideolistBean {
            private String imgurl;
            private String vid;
            private String videourl;

            public String getImgurl() {
                return imgurl;
            }

            public String getVid() {
                return vid;
            }

            public String getVideourl() {
                return videourl;
            }
        }
    }
}
