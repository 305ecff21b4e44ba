package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x message element. */
public class TIMElem {
    TIMElemType type = TIMElemType.Invalid;

    public TIMElemType getType() {
        return type;
    }
}
