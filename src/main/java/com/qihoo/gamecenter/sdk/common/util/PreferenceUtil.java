/*
 * Keeps integer settings in one private SharedPreferences file, named by NAME, which reads and
 * writes share.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;

/**
 * The SDK's stored switches and counters (integers, 0 when unset).
 */
public class PreferenceUtil {

    private static final String NAME = "qihoo_sdk_prefs";

    public static int getInt(Context context, String key) {
        // A key never written reads as 0, so 0 cannot be told apart from unset.
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // getInt right after sees the new value.
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putInt(key, value).apply();
    }
}
