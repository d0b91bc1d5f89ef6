package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.UserStateNotifier;

/**
 * The one login state of the SDK: the signed-in user's id and tokens, and the offline flags. The
 * login screens write it; the dispatcher, the rank and invite tasks and the float manager read it.
 * When the game allows offline login, the last sign-in is also kept in the app's preferences, so
 * the offline login of a later run can restore it.
 */
public class AccountInfo {

    private static String qid;
    private static String qt;
    private static String q;
    private static String t;
    private static String accessToken;
    private static boolean inLogin;
    private static boolean supportOffline;
    private static boolean offlineMode;
    private static boolean socialShareDebug;
    private static Context appContext;

    public static boolean hasLoginState() {
        return !TextUtils.isEmpty(qt) && !TextUtils.isEmpty(accessToken);
    }

    /** A user change (another id replacing a known one) is announced to the listeners. */
    public static void setQid(Context context, String id) {
        boolean changed = !TextUtils.isEmpty(qid) && !qid.equals(id);
        qid = id;
        appContext = context.getApplicationContext();
        if (changed) {
            UserStateNotifier.getInstance().notifyUserChanged();
        }
    }

    public static String getQid() {
        return qid;
    }

    public static void setQt(String value) {
        qt = value;
    }

    public static String getQt() {
        return qt;
    }

    public static void setQ(String value) {
        q = value;
    }

    public static String getQ() {
        return q;
    }

    public static void setT(String value) {
        t = value;
    }

    public static String getT() {
        return t;
    }

    /** A sign-in ends with its token: it replaces the kept login (kept only when offline login is allowed). */
    public static void setAccessToken(String value) {
        accessToken = value;
        if (appContext != null && !TextUtils.isEmpty(value)) {
            SharedPreferences.Editor editor = prefs(appContext).edit().clear();
            if (supportOffline) {
                editor.putString("qid", qid).putString("qt", qt).putString("q", q).putString("t", t)
                        .putString("access_token", value);
            }
            editor.apply();
        }
    }

    /** Brings back the login kept by an earlier sign-in, if there is one. */
    public static void restore(Context context) {
        SharedPreferences prefs = prefs(context);
        setQid(context, prefs.getString("qid", qid));
        qt = prefs.getString("qt", qt);
        q = prefs.getString("q", q);
        t = prefs.getString("t", t);
        accessToken = prefs.getString("access_token", accessToken);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("offline_login", Context.MODE_PRIVATE);
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static void setInLogin(boolean value) {
        inLogin = value;
    }

    public static void setSupportOffline(boolean value) {
        supportOffline = value;
    }

    public static boolean isSupportOffline() {
        return supportOffline;
    }

    /** Replies are cached for offline use when the game allows offline login. */
    public static boolean isCacheEnabled() {
        return supportOffline;
    }

    public static void setOfflineMode(boolean value) {
        offlineMode = value;
    }

    public static boolean isOfflineMode() {
        return offlineMode;
    }

    public static void setSocialShareDebug(boolean value) {
        socialShareDebug = value;
    }

    /** Forgets the signed-in user, also the kept one; the offline-support flag is the game's and stays. */
    public static void clear() {
        qid = null;
        qt = null;
        q = null;
        t = null;
        accessToken = null;
        offlineMode = false;
        if (appContext != null) {
            prefs(appContext).edit().clear().apply();
        }
    }
}
