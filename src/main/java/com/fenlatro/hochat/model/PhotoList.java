/*
 * Models a photo list reply: code and msg plus a result whose list pairs each photoid with a
 * photourl, both strings. The list getter returns the stored list itself, which is null when
 * absent.
 */
package com.fenlatro.hochat.model;

import java.util.List;

public class PhotoList {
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

        public static class ListBean {
            private String photoid;
            private String photourl;

            public String getPhotoid() {
                return photoid;
            }

            public String getPhotourl() {
                return photourl;
            }
        }
    }
}
