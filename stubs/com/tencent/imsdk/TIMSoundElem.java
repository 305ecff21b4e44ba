/*
 * getSoundToFile fetches the set path via the relay instead.
 */
package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x sound element. */
public class TIMSoundElem extends TIMElem {
    private String path = "";
    private long duration;

    public TIMSoundElem() {
        type = TIMElemType.Sound;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void getSoundToFile(String path, TIMCallBack cb) {
        Relay.fetch(this.path, path, cb);
    }
}
