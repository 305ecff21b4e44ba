package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x value callback. */
public interface TIMValueCallBack<T> {
    void onError(int code, String desc);

    void onSuccess(T t);
}
