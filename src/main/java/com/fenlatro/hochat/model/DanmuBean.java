/*
 * Value holder for one entry pairing a user's id, nickname and avatar with an award's image, price
 * and count, all kept as strings and replaceable through setters.
 */
package com.fenlatro.hochat.model;

public class DanmuBean {
    private String uid;
    private String nickname;
    private String avatar;
    private String awardimg;
    /**
     * Price and count are strings, so any total must parse them, and nothing here checks that they
     * are numeric.
     */
    private String awardprice;
    private String awardnum;

    /**
     * The only constructor requires all six values in the same order as the fields; there is no
     * no-argument constructor.
     */
    public DanmuBean(String uid, String nickname, String avatar, String awardimg, String awardprice, String awardnum) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatar = avatar;
        this.awardimg = awardimg;
        this.awardprice = awardprice;
        this.awardnum = awardnum;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAwardimg() {
        return awardimg;
    }

    public void setAwardimg(String awardimg) {
        this.awardimg = awardimg;
    }

    public String getAwardprice() {
        return awardprice;
    }

    public void setAwardprice(String awardprice) {
        this.awardprice = awardprice;
    }

    public String getAwardnum() {
        return awardnum;
    }

    public void setAwardnum(String awardnum) {
        this.awardnum = awardnum;
    }
}
