package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMMessage;

/** Stand-in for the Tencent IM 4.x message extension. */
public class TIMMessageExt {
    private final TIMMessage message;

    public TIMMessageExt(TIMMessage message) {
        this.message = message;
    }

    public boolean checkEquals(TIMMessageLocator locator) {
        return locator != null && locator.msgId == message.getMsgUniqueId();
    }
}
