package com.qihoo.gamecenter.sdk.support.utils;

import android.util.Log;

import com.qihoo.gamecenter.sdk.login.plugin.util.LogUtil;

/**
 * The log of the support screens and of the HTTP layer.
 */
public class Logger {

    public static void debug(String tag, Object... parts) {
        Log.d(tag, LogUtil.join(parts));
    }

    public static void error(String tag, Object... parts) {
        Log.e(tag, LogUtil.join(parts));
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
