/*
 * Logging helpers: debug passes a tag and any number of parts to LogUtil.debug, while info and
 * error write one message straight to Android's Log.
 */
package com.qihoo.gamecenter.sdk.pay.util;

import android.util.Log;

import com.qihoo.gamecenter.sdk.login.plugin.util.LogUtil;

/**
 * The pay pieces' log.
 */
public class PayLog {

    public static void debug(String tag, Object... parts) {
        LogUtil.debug(tag, parts);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
