package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x image type. */
public enum TIMImageType {
    Original, Thumb, Large
}
