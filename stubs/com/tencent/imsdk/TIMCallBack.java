package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x callback. */
public interface TIMCallBack {
    void onError(int code, String desc);

    void onSuccess();
}
