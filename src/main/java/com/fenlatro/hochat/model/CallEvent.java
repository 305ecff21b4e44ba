/*
 * Holds the other party's id, nickname and avatar for a call, plus two integer codes and a string
 * group flag; the only constructor needs all six values, and setters can change any of them later.
 */
package com.fenlatro.hochat.model;

public class CallEvent {

    private String other_id;
    private String other_nick;
    private String other_avatar;
    private int type;

    /**
     * Parameter order differs from field declaration order, and type and from_type are both int,
     * so passing them swapped still compiles.
     */
    public CallEvent(String other_id,String other_nick,String other_avatar,int type,int from_type,String isgroup){
        this.other_id=other_id;
        this.other_nick=other_nick;
        this.other_avatar=other_avatar;
        this.type=type;
        this.from_type=from_type;
        this.isgroup=isgroup;
    }

    private int from_type;

    /**
     * Stored as a String, not a boolean, so its value is whatever text the caller passes, with no
     * check here.
     */
    private String isgroup;

    public String getIsgroup() {
        return isgroup;
    }

    public void setIsgroup(String isgroup) {
        this.isgroup = isgroup;
    }

    public int getFrom_type() {
        return from_type;
    }

    public void setFrom_type(int from_type) {
        this.from_type = from_type;
    }

    public String getOther_id() {
        return other_id;
    }

    public void setOther_id(String other_id) {
        this.other_id = other_id;
    }

    public String getOther_nick() {
        return other_nick;
    }

    public void setOther_nick(String other_nick) {
        this.other_nick = other_nick;
    }

    public String getOther_avatar() {
        return other_avatar;
    }

    public void setOther_avatar(String other_avatar) {
        this.other_avatar = other_avatar;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
