package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x receive option. */
public enum TIMGroupReceiveMessageOpt {
    ReceiveAndNotify, NotReceive, ReceiveNotNotify
}
