package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x video info (the misspelt duration accessors are the SDK's). */
public class TIMVideo {
    String src;
    private String type = "";
    private long duration;

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setDuaration(long duration) {
        this.duration = duration;
    }

    public long getDuaration() {
        return duration;
    }

    public void getVideo(String path, TIMCallBack cb) {
        Relay.fetch(src, path, cb);
    }
}
