/*
 * Copies selected constructor arguments into eight fields. count is the only field that can change
 * afterwards, through setCount.
 */
package com.fenlatro.hochat.model;

/** A received gift queued for the gift animation; with the members the animations read. */
public class ReceiveGiftBean {
    private String uid;
    private String giftid;
    private int count;
    private String svgaurl;
    private String giftname;
    private String giftimg;
    private String nickname;
    private String avatar;

    /**
     * Takes seventeen positional arguments, many of them adjacent Strings, so swapping two at a
     * call site still compiles but stores the wrong values. The stored count comes from the int
     * count argument, not from the giftnum string.
     */
    public ReceiveGiftBean(String uid, String giftid, String giftnum, String roomid, String giftname, String giftimg,
                           int gifttype, String giftprice, String touid, String nickname, String avatar, String tonick,
                           int count, String toavatar, int combo, String costtype, String svgaurl) {
        this.uid = uid;
        this.giftid = giftid;
        this.count = count;
        this.svgaurl = svgaurl;
        this.giftname = giftname;
        this.giftimg = giftimg;
        this.nickname = nickname;
        this.avatar = avatar;
    }

    public String getUid() {
        return uid;
    }

    public String getGiftid() {
        return giftid;
    }

    public int getCount() {
        return count;
    }

    /**
     * Changes count on the existing object, so every holder of this reference sees the new value;
     * for example, after setCount(3), getCount() returns 3.
     */
    public void setCount(int count) {
        this.count = count;
    }

    public String getSvgaurl() {
        return svgaurl;
    }

    public String getGiftname() {
        return giftname;
    }

    public String getGiftimg() {
        return giftimg;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }
}
