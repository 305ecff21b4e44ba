/*
 * Models a gift catalogue reply: code and msg plus a result holding a coins string and a list of
 * gift entries. Only giftnum can change after loading, through setGiftnum, so a caller can adjust
 * an entry's count in place. Every other value stays as received, and all values are strings.
 */
package com.fenlatro.hochat.model;

import java.util.List;

public class GiftList {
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
        private String coins;
        private List<ListBean> list;

        public String getCoins() {
            return coins;
        }

        public List<ListBean> getList() {
            return list;
        }

        public static class ListBean {
            private String giftid;
            private String giftimg;
            private String giftname;
            private String giftnum;
            private String giftprice;
            private String svgaurl;

            public String getGiftid() {
                return giftid;
            }

            public String getGiftimg() {
                return giftimg;
            }

            public String getGiftname() {
                return giftname;
            }

            public String getGiftnum() {
                return giftnum;
            }

            /**
             * Mutates the shared entry, so every holder of the same ListBean reference sees the
             * new count.
             */
            public void setGiftnum(String giftnum) {
                this.giftnum = giftnum;
            }

            public String getGiftprice() {
                return giftprice;
            }

            public String getSvgaurl() {
                return svgaurl;
            }
        }
    }
}
