package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x element type. */
public enum TIMElemType {
    Invalid, Text, Image, Sound, Custom, File, GroupTips, Face, Video
}
