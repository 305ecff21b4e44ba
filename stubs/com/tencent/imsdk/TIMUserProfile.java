package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x user profile. */
public class TIMUserProfile {
    private final String identifier;
    private final String nickName;

    TIMUserProfile(String identifier, String nickName) {
        this.identifier = identifier;
        this.nickName = nickName;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return "";
    }

    public int getGender() {
        return 0;
    }
}
