package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x image (one level of an image element). */
public class TIMImage {
    private final TIMImageType type;
    private final String url;

    TIMImage(TIMImageType type, String url) {
        this.type = type;
        this.url = url;
    }

    public TIMImageType getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUuid() {
        return type + "_" + Integer.toHexString(String.valueOf(url).hashCode());
    }

    public void getImage(String path, TIMCallBack cb) {
        Relay.fetch(url, path, cb);
    }
}
