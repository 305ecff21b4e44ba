package com.tencent.imsdk;

import android.net.Uri;

/** Stand-in for the Tencent IM 4.x offline push settings (kept; the relay has no offline push). */
public class TIMOfflinePushSettings {
    private boolean enabled;
    private Uri c2cMsgRemindSound;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setC2cMsgRemindSound(Uri sound) {
        c2cMsgRemindSound = sound;
    }
}
