package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x connection listener. */
public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
