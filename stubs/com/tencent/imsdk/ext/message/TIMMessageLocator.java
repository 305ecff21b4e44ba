package com.tencent.imsdk.ext.message;

/** Stand-in for the Tencent IM 4.x message locator (names one message; only revokes carry it). */
public class TIMMessageLocator {
    long msgId;
}
