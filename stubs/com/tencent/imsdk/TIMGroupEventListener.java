package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x group event listener (no groups over the relay). */
public interface TIMGroupEventListener {
    void onGroupTipsEvent(TIMGroupTipsElem elem);
}
