/*
 * Log helpers for the SDK screens. The debug variants concatenate their parts with join and log at
 * debug level. The error variants log a message and a throwable at error level; the one-argument
 * form uses the throwable's own text as the message.
 */
package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.util.Log;

/**
 * The SDK screens' log: the login, rank and float-window code writes through it.
 */
public class LogUtil {

    public static void debug(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void d(String tag, Object... parts) {
        Log.d(tag, join(parts));
    }

    public static void error(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    public static void error(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }

    public static void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }

    /**
     * Appends each part's String.valueOf text with no separator, so a null part prints as "null".
     * A null array gives an empty string, for example join("a", 1, null) gives "a1null".
     */
    public static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        if (parts != null) {
            for (Object part : parts) {
                sb.append(part);
            }
        }
        return sb.toString();
    }
}
