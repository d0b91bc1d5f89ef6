package com.qihoo.gamecenter.sdk.common.config;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;

/**
 * The web session of the signed-in user (the Q/T cookie pair kept in AccountInfo), what the login
 * told about the user, whether a login was started, and the host's channel.
 */
public class CookieConfig {

    private static boolean loginCalled;
    private static boolean loggedIn;
    private static boolean notInSdkCall;
    private static String headImage;
    private static String nickname;
    private static String channel = "";

    public static boolean isLoginCalled() {
        return loginCalled;
    }

    public static void setLoginCalled(boolean value) {
        loginCalled = value;
    }

    /** What the login tells about the user and the call. */
    public static void setLoggedIn(boolean value) {
        loggedIn = value;
    }

    public static void setNotInSdkCall(boolean value) {
        notInSdkCall = value;
    }

    public static void setHeadImage(String value) {
        headImage = value;
    }

    public static void setNickname(String value) {
        nickname = value;
    }

    /** "Q=...; T=..." of the signed-in user, or "" when nobody is signed in. */
    public static String getCookie() {
        if (TextUtils.isEmpty(AccountInfo.getQ()) || TextUtils.isEmpty(AccountInfo.getT())) {
            return "";
        }
        return "Q=" + AccountInfo.getQ() + "; T=" + AccountInfo.getT();
    }

    public static String getUid() {
        return AccountInfo.getQid();
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static String getChannel() {
        return channel;
    }
}
