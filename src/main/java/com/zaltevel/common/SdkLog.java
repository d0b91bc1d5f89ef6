/*
 * Routes log output under one shared tag. Error and info always log. Warn depends on
 * warningEnabled, which is off initially, and debug depends on DebugSwitch.debugEnabled.
 */
package com.zaltevel.common;

import android.util.Log;

public class SdkLog {

    public static boolean warningEnabled = false;

    public static void error(String message) {
        Log.e("HTGameProxySDK", message);
    }

    public static void info(String message) {
        Log.i("HTGameProxySDK", message);
    }

    public static void warn(String message) {
        if (warningEnabled) {
            Log.w("HTGameProxySDK", message);
        }
    }

    public static void debug(String message) {
        if (DebugSwitch.debugEnabled) {
            Log.d("HTGameProxySDK", message);
        }
    }


}
