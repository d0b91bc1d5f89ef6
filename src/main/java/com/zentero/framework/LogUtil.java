/*
 * Static pass-throughs to android.util.Log at the verbose, debug and info levels, with the
 * caller's tag and message unchanged.
 */
package com.zentero.framework;

import android.util.Log;

/** Log helper of the coin-pay framework. */
public final class LogUtil {

    private LogUtil() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
