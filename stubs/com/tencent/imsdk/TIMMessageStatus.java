package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x message status. */
public enum TIMMessageStatus {
    Sending, SendSucc, SendFail, HasDeleted, HasRevoked
}
