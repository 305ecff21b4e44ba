/*
 * Mutable holder for one gift request from a sender: six string fields set together by the full
 * constructor, or one at a time by setters, with a no-argument constructor that leaves every field
 * null.
 */
package com.fenlatro.hochat.model;

public class AskGiftMsgEvent {
    private String sender;
    private String giftid;  //礼物类型
    private String giftname;  //礼物名称
    private String giftimg;  //礼物图片
    /**
     * The count is kept as text, so any arithmetic on it needs parsing first, and this class does
     * no checking of its format.
     */
    private String giftnum;  //礼物数量
    private String giftcost; //礼物价值
  /*  giftid,giftname,giftimg,giftnum,giftcost
    礼物类型，  礼物名称，礼物图片，礼物数量，礼物价值*/

    public AskGiftMsgEvent(){

    }
    /**
     * Arguments are stored in declared order; because all six share the String type, swapping two
     * adjacent values still compiles without warning.
     */
    public AskGiftMsgEvent(String sender,
            String giftid, String giftname, String giftimg, String giftnum,
            String giftcost) {
        this.sender = sender;
        this.giftid = giftid;
        this.giftname = giftname;
        this.giftimg = giftimg;
        this.giftnum = giftnum;
        this.giftcost = giftcost;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getGiftid() {
        return giftid;
    }

    public void setGiftid(String giftid) {
        this.giftid = giftid;
    }

    public String getGiftname() {
        return giftname;
    }

    public void setGiftname(String giftname) {
        this.giftname = giftname;
    }

    public String getGiftimg() {
        return giftimg;
    }

    public void setGiftimg(String giftimg) {
        this.giftimg = giftimg;
    }

    public String getGiftnum() {
        return giftnum;
    }

    public void setGiftnum(String giftnum) {
        this.giftnum = giftnum;
    }

    public String getGiftcost() {
        return giftcost;
    }

    public void setGiftcost(String giftcost) {
        this.giftcost = giftcost;
    }
}
