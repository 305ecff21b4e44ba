package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x group tips element (type only). */
public class TIMGroupTipsElem extends TIMElem {
    public TIMGroupTipsElem() {
        type = TIMElemType.GroupTips;
    }
}
