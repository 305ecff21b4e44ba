package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x conversation type. */
public enum TIMConversationType {
    Invalid, C2C, Group, System
}
