/*
 * getImage fetches src through the relay instead of Tencent's servers.
 */
package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x video snapshot info. */
public class TIMSnapshot {
    String src;
    private String type = "";
    private long width;
    private long height;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setWidth(long width) {
        this.width = width;
    }

    public long getWidth() {
        return width;
    }

    public void setHeight(long height) {
        this.height = height;
    }

    public long getHeight() {
        return height;
    }

    public void getImage(String path, TIMCallBack cb) {
        Relay.fetch(src, path, cb);
    }
}
