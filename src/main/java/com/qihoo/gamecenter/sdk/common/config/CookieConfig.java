package com.qihoo.gamecenter.sdk.common.config;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;

/**
 * The web session of the signed-in user (the Q/T cookie pair kept in AccountInfo), whether a
 * login was started, and the host's channel.
 */
public class CookieConfig {

    private static boolean loginCalled;
    private static String channel = "";

    public static boolean isLoginCalled() {
        return loginCalled;
    }

    public static void setLoginCalled(boolean value) {
        loginCalled = value;
    }

    /*
     * The Qiku login reports these facts about the user and the call; nothing in the SDK reads
     * them back, so they are not kept.
     */

    public static void setLoggedIn(boolean value) {
    }

    public static void setNotInSdkCall(boolean value) {
    }

    public static void setHeadImage(String value) {
    }

    public static void setNickname(String value) {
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
