/*
 * Keeps four fixed fields; the SDK profile also carries a signature.
 */
package com.tencent.imsdk;

/** Stand-in for the Tencent IM 4.x user profile. */
public class TIMUserProfile {
    private final String identifier;
    private final String nickName;
    private final String faceUrl;
    private final int gender;

    TIMUserProfile(String identifier, String nickName, String faceUrl, int gender) {
        this.identifier = identifier;
        this.nickName = nickName;
        this.faceUrl = faceUrl;
        this.gender = gender;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getNickName() {
        return nickName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    public int getGender() {
        return gender;
    }
}
