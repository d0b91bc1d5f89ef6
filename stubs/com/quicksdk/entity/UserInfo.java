/* Stand-in for the QuickSDK channel SDK's UserInfo: the signed-in user handed to the game. */
package com.quicksdk.entity;

/** A signed-in channel user: id, name and session token. */
public class UserInfo {

    private final String uid;
    private final String userName;
    private final String token;

    public UserInfo(String uid, String userName, String token) {
        this.uid = uid;
        this.userName = userName;
        this.token = token;
    }

    public String getUID() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }
}
