/*
 * The result keeps two cost strings and two lists of one shared AwardBean type (id, name, imgurl).
 * A slice from the diamond list and one from the gift list differ only in which list holds them.
 */
package com.fenlatro.hochat.model;

import java.util.List;

/** Turntable config: bet costs and the wheel slices (read by util.ConfigUtils). */
public class TurntableConfigBean {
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
         * Costs are strings, so a caller doing arithmetic has to parse them and cope with null or
         * non-numeric text.
         */
        private String diamondbetcost;
        private String giftbetcost;
        private List<AwardBean> diamondlist;
        private List<AwardBean> giftlist;

        public String getDiamondbetcost() {
            return diamondbetcost;
        }

        public String getGiftbetcost() {
            return giftbetcost;
        }

        public List<AwardBean> getDiamondlist() {
            return diamondlist;
        }

        public List<AwardBean> getGiftlist() {
            return giftlist;
        }

        public static class AwardBean {
            private String id;
            private String name;
            private String imgurl;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }

            public String getImgurl() {
                return imgurl;
            }
        }
    }
}
