package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x user status listener. */
public interface TIMUserStatusListener {
    void onForceOffline();

    void onUserSigExpired();
}
