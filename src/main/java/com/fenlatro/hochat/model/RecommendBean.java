/*
 * Makes a recommendation reply passable through an Android Parcel. RecommendBean writes code, msg
 * and its ResultBean; ResultBean writes its list as a typed list; each RecommendlistBean writes
 * five strings. Reading runs the same path through each type's CREATOR, which calls the protected
 * Parcel constructor, so the read order in every constructor must match the write order in
 * writeToParcel. The classes have no other constructors or setters, so instances come from a
 * Parcel or from reflection.
 */
package com.fenlatro.hochat.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/** Parcelable: handed to RecommendDialog in its arguments. */
public class RecommendBean implements Parcelable {
    private String code;
    private String msg;
    private ResultBean result;

    /**
     * Reads code, msg, then result in the exact order writeToParcel wrote them; reordering either
     * side shifts every later value. ResultBean's class loader is passed so that the nested type
     * can be found when unparcelling.
     */
    protected RecommendBean(Parcel in) {
        code = in.readString();
        msg = in.readString();
        result = in.readParcelable(ResultBean.class.getClassLoader());
    }

    /**
     * Android finds this field by the name CREATOR when rebuilding the object, so it must stay
     * public static final under that name.
     */
    public static final Creator<RecommendBean> CREATOR = new Creator<RecommendBean>() {
        @Override
        public RecommendBean createFromParcel(Parcel in) {
            return new RecommendBean(in);
        }

        @Override
        public RecommendBean[] newArray(int size) {
            return new RecommendBean[size];
        }
    };

    /**
     * Zero means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(code);
        dest.writeString(msg);
        // A null result is written as a null marker and reads back as null.
        dest.writeParcelable(result, flags);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public static class ResultBean implements Parcelable {
        private List<RecommendlistBean> recommendlist;

        protected ResultBean(Parcel in) {
            // createTypedArrayList pairs with writeTypedList below. A list written as null reads
            // back as null, not as an empty list.
            recommendlist = in.createTypedArrayList(RecommendlistBean.CREATOR);
        }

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
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeTypedList(recommendlist);
        }

        public List<RecommendlistBean> getRecommendlist() {
            return recommendlist;
        }

        public static class RecommendlistBean implements Parcelable {
            private String uid;
            private String nickname;
            private String avatar;
            private String age;
            private String nationalflag;

            /**
             * Reads the five strings in the same order that writeToParcel uses: uid, nickname,
             * avatar, age, nationalflag. A new field must go in at the same position on both
             * sides.
             */
            protected RecommendlistBean(Parcel in) {
                uid = in.readString();
                nickname = in.readString();
                avatar = in.readString();
                age = in.readString();
                nationalflag = in.readString();
            }

            public static final Creator<RecommendlistBean> CREATOR = new Creator<RecommendlistBean>() {
                @Override
                public RecommendlistBean createFromParcel(Parcel in) {
                    return new RecommendlistBean(in);
                }

                // Returns an array of nulls sized for the caller to fill.
                @Override
                public RecommendlistBean[] newArray(int size) {
                    return new RecommendlistBean[size];
                }
            };

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(uid);
                dest.writeString(nickname);
                dest.writeString(avatar);
                dest.writeString(age);
                dest.writeString(nationalflag);
            }

            public String getUid() {
                return uid;
            }

            public String getNickname() {
                return nickname;
            }

            public String getAvatar() {
                return avatar;
            }

            public String getAge() {
                return age;
            }

            public String getNationalflag() {
                return nationalflag;
            }
        }
    }
}
