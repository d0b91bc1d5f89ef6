/*
 * Writes to the Android log at info, debug or error level, joining the parts into one message with
 * LogUtil.join; exception logs the throwable's stack trace with the message.
 */
package com.qihoo.gamecenter.sdk.social.plugin.utils;

import android.util.Log;

import com.qihoo.gamecenter.sdk.login.plugin.util.LogUtil;

/**
 * The social plugin's log.
 */
public class PluginLog {

    public static void log(String tag, Object... parts) {
        Log.i(tag, LogUtil.join(parts));
    }

    public static void debug(String tag, Object... parts) {
        Log.d(tag, LogUtil.join(parts));
    }

    public static void error(String tag, Object... parts) {
        Log.e(tag, LogUtil.join(parts));
    }

    public static void exception(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
