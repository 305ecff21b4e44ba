package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMUserConfig;

/** Stand-in for the Tencent IM 4.x message user-config extension; keeps the wrapped config's listeners. */
public class TIMUserConfigMsgExt extends TIMUserConfig {
    private boolean readReceipt;

    public TIMUserConfigMsgExt(TIMUserConfig config) {
        super(config);
    }

    public TIMUserConfigMsgExt enableReadReceipt(boolean enable) {
        readReceipt = enable;
        return this;
    }
}
