package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x offline push token. */
public class TIMOfflinePushToken {
    private final long businessId;
    private final String token;

    public TIMOfflinePushToken(long businessId, String token) {
        this.businessId = businessId;
        this.token = token;
    }
}
