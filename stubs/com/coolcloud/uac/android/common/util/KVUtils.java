/* Stand-in for the Qiku account SDK's Bundle helpers: null-safe reads and writes. */
package com.coolcloud.uac.android.common.util;

import android.os.Bundle;

public class KVUtils {

    public static String get(Bundle bundle, String key) {
        return bundle == null ? null : bundle.getString(key);
    }

    public static long getLong(Bundle bundle, String key, long defaultValue) {
        return bundle == null ? defaultValue : bundle.getLong(key, defaultValue);
    }

    public static void put(Bundle bundle, String key, String value) {
        if (bundle != null) {
            bundle.putString(key, value);
        }
    }
}
