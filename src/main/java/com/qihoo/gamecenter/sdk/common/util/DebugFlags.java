package com.qihoo.gamecenter.sdk.common.util;

import android.util.Log;

/**
 * The SDK's debug switch and its log.
 */
public class DebugFlags {

    public static boolean DEBUG = false;

    public static void log(String tag, String message) {
        if (DEBUG) {
            Log.d(tag, message);
        }
    }
}
