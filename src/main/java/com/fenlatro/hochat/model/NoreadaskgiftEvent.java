/*
 * Carries one gift message: the same gift fields as AskGiftMsgEvent plus a message id and an svga
 * field, all strings, set by a single eight-argument constructor and changeable through setters.
 */
package com.fenlatro.hochat.model;

public class NoreadaskgiftEvent {
    private String sender;
    private String giftid;  //礼物类型
    private String giftname;  //礼物名称
    private String giftimg;  //礼物图片
    private String giftnum;  //礼物数量
    /**
     * Cost is text; nothing here checks that it parses as a number.
     */
    private String giftcost; //礼物价值
    /**
     * Absent from AskGiftMsgEvent; like every field here it is set only by the constructor or
     * setMsgid.
     */
    private String msgid;
    private String giftsvga;

    /**
     * Argument order is msgid, sender, the five gift fields, then giftsvga, which differs from
     * field declaration order at the start; all are Strings, so a misplaced argument compiles
     * without warning.
     */
    public NoreadaskgiftEvent(String msgid,String sender,
                           String giftid, String giftname, String giftimg, String giftnum,
                           String giftcost,String giftsvga) {
        this.msgid = msgid;
        this.sender = sender;
        this.giftid = giftid;
        this.giftname = giftname;
        this.giftimg = giftimg;
        this.giftnum = giftnum;
        this.giftcost = giftcost;
        this.giftsvga = giftsvga;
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

    public String getMsgid() {
        return msgid;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public String getGiftsvga() {
        return giftsvga;
    }

    public void setGiftsvga(String giftsvga) {
        this.giftsvga = giftsvga;
    }
}
