/*
 * Models the reply to a turntable start: a code, a message and a result holding a diamond string,
 * a stopid and a list of awards, each made of imgurl, num and price strings. Only the result and
 * its awards implement Parcelable, so the result can travel in a Bundle while the outer reply
 * cannot. Both nested types write and then read their fields through Parcel in one fixed order.
 */
package com.fenlatro.hochat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StartTurntableBean {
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

    /** Parcelable: handed to TurntableResultDialog in its arguments. */
    public static class ResultBean implements Parcelable {
        private String diamond;
        private String stopid;
        private List<AwardlistBean> awardlist;

        /**
         * Reads in exactly the order writeToParcel writes: diamond, stopid, award list. Swapping
         * the first two reads would quietly put the stopid text into diamond, because both are
         * plain strings.
         */
        protected ResultBean(Parcel in) {
            diamond = in.readString();
            stopid = in.readString();
            // Pairs with writeTypedList below and rebuilds each award through
            // AwardlistBean.CREATOR.
            awardlist = in.createTypedArrayList(AwardlistBean.CREATOR);
        }

        /**
         * Android looks up this public static field by the name CREATOR when it unparcels a
         * ResultBean, so its name and modifiers must stay as they are.
         */
        public static final Creator<ResultBean> CREATOR = new Creator<ResultBean>() {
            @Override
            public ResultBean createFromParcel(Parcel in) {
                return new ResultBean(in);
            }

            @Override
            public ResultBean[] newArray(int size) {
                return new ResultBean[size];
            }
        };

        @Override
        public int describeContents() {
            // Zero because no field holds a file descriptor.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(diamond);
            dest.writeString(stopid);
            dest.writeTypedList(awardlist);
        }

        public String getDiamond() {
            return diamond;
        }

        public String getStopid() {
            return stopid;
        }

        public List<AwardlistBean> getAwardlist() {
            return awardlist;
        }

        /**
         * Each award is parcelled as three strings; a null field is written and read back as null.
         */
        public static class AwardlistBean implements Parcelable {
            private String imgurl;
            private String num;
            private String price;

            /**
             * Must mirror writeToParcel: imgurl, then num, then price.
             */
            protected AwardlistBean(Parcel in) {
                imgurl = in.readString();
                num = in.readString();
                price = in.readString();
            }

            public static final Creator<AwardlistBean> CREATOR = new Creator<AwardlistBean>() {
                @Override
                public AwardlistBean createFromParcel(Parcel in) {
                    return new AwardlistBean(in);
                }

                @Override
                public AwardlistBean[] newArray(int size) {
                    return new AwardlistBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(imgurl);
                dest.writeString(num);
                dest.writeString(price);
            }

            public String getImgurl() {
                return imgurl;
            }

            public String getNum() {
                return num;
            }

            public String getPrice() {
                return price;
            }
        }
    }
}
