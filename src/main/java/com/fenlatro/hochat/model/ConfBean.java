package com.fenlatro.hochat.model;

import java.util.List;

public class ConfBean {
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
        private List<DiamondpricelistBean> diamondpricelist;
        private List<PaysdklistBean> paysdklist;
        private List<PopvippricelistBean> popvippricelist;
        private List<QuitboxpricelistBean> quitboxpricelist;
        private List<VacallpricelistBean> vacallpricelist;
        private List<VippricelistBean> vippricelist;
        private String vipunlockpopindex;
        private String sharetitle, sharecontent, shareimg, shareurl; // read by ConfigUtils from the JSON tree

        public List<DiamondpricelistBean> getDiamondpricelist() {
            return diamondpricelist;
        }

        public List<PaysdklistBean> getPaysdklist() {
            return paysdklist;
        }

        public List<PopvippricelistBean> getPopvippricelist() {
            return popvippricelist;
        }

        public List<QuitboxpricelistBean> getQuitboxpricelist() {
            return quitboxpricelist;
        }

        public List<VacallpricelistBean> getVacallpricelist() {
            return vacallpricelist;
        }

        public List<VippricelistBean> getVippricelist() {
            return vippricelist;
        }

        public String getVipunlockpopindex() {
            return vipunlockpopindex;
        }

        public static class DiamondpricelistBean {
            private String diamond;
            private String extraGiveDiamond;
            private String extraGiveTxt;
            private String imgurl;
            private String payid;
            private String price;
            private String pricename;
            private String priceskuid;

            public String getDiamond() {
                return diamond;
            }

            public String getExtraGiveDiamond() {
                return extraGiveDiamond;
            }

            public String getExtraGiveTxt() {
                return extraGiveTxt;
            }

            public String getImgurl() {
                return imgurl;
            }

            public String getPayid() {
                return payid;
            }

            public String getPrice() {
                return price;
            }

            public String getPricename() {
                return pricename;
            }

            public String getPriceskuid() {
                return priceskuid;
            }
        }

        public static class PaysdklistBean {
            private String icourl;
            private String sdkid;
            private String sdkname;

            public String getIcourl() {
                return icourl;
            }

            public String getSdkid() {
                return sdkid;
            }

            public String getSdkname() {
                return sdkname;
            }
        }

        public static class PopvippricelistBean {
            private String islimitedtime;
            private String payid;
            private String price;
            private String pricename;
            private String priceskuid;

            public String getIslimitedtime() {
                return islimitedtime;
            }

            public String getPayid() {
                return payid;
            }

            public String getPrice() {
                return price;
            }

            public String getPricename() {
                return pricename;
            }

            public String getPriceskuid() {
                return priceskuid;
            }
        }

        public static class QuitboxpricelistBean {
            private String diamond;
            private String payid;
            private String price;
            private String pricename;
            private String priceskuid;
            private String vipdays;

            public String getDiamond() {
                return diamond;
            }

            public String getPayid() {
                return payid;
            }

            public String getPrice() {
                return price;
            }

            public String getPricename() {
                return pricename;
            }

            public String getPriceskuid() {
                return priceskuid;
            }

            public String getVipdays() {
                return vipdays;
            }
        }

        public static class VacallpricelistBean {
            private String diamond;
            private String extraGiveTxt;
            private String payid;
            private String price;
            private String priceskuid;
            private String vipdays;

            public String getDiamond() {
                return diamond;
            }

            public String getExtraGiveTxt() {
                return extraGiveTxt;
            }

            public String getPayid() {
                return payid;
            }

            public String getPrice() {
                return price;
            }

            public String getPriceskuid() {
                return priceskuid;
            }

            public String getVipdays() {
                return vipdays;
            }
        }

        public static class VippricelistBean {
            private String diamond;
            private String extraGiveDiamond;
            private String extraGiveTxt;
            private String payid;
            private String price;
            private String pricename;
            private String priceskuid;
            private String remark;
            private String vipdays;

            public String getDiamond() {
                return diamond;
            }

            public String getExtraGiveDiamond() {
                return extraGiveDiamond;
            }

            public String getExtraGiveTxt() {
                return extraGiveTxt;
            }

            public String getPayid() {
                return payid;
            }

            public String getPrice() {
                return price;
            }

            public String getPricename() {
                return pricename;
            }

            public String getPriceskuid() {
                return priceskuid;
            }

            public String getRemark() {
                return remark;
            }

            public String getVipdays() {
                return vipdays;
            }
        }
    }
}
