/*
 * Reply holder whose result is a list of video items, each carrying vid, title, imgurl and
 * videourl strings. Unlike the other reply beans, an item can also be created in code through its
 * four-argument constructor.
 */
package com.fenlatro.hochat.model;

import java.io.Serializable;
import java.util.List;

public class VideoList {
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

        /** Passed between screens as a Serializable list extra. */
        public static class VideolistBean implements Serializable {
            /**
             * Every field must stay serializable, and all are String here. A field of a
             * non-Serializable type would make writing the item throw NotSerializableException.
             */
            private String vid;
            private String title;
            private String imgurl;
            private String videourl;

            /**
             * Sets all four fields at once; it is the only way shown to give an item its values.
             */
            public VideolistBean(String vid, String title, String imgurl, String videourl) {
                this.vid = vid;
                this.title = title;
                this.imgurl = imgurl;
                this.videourl = videourl;
            }

            public String getVid() {
                return vid;
            }

            public String getTitle() {
                return title;
            }

            public String getImgurl() {
                return imgurl;
            }

            public String getVideourl() {
                return videourl;
            }
        }
    }
}
