package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x per-message offline push settings (kept; the relay has no offline push). */
public class TIMMessageOfflinePushSettings {
    private boolean enabled = true;
    private String title;
    private String descr;
    private byte[] ext;
    private IOSSettings iosSettings;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescr(String descr) {
        this.descr = descr;
    }

    public void setExt(byte[] ext) {
        this.ext = ext;
    }

    public void setIosSettings(IOSSettings iosSettings) {
        this.iosSettings = iosSettings;
    }

    public static class IOSSettings {
        private String sound;

        public void setSound(String sound) {
            this.sound = sound;
        }
    }
}
