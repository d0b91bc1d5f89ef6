package com.qihoo.gamecenter.sdk.common.util;

/**
 * Reads Android system properties (android.os.SystemProperties is hidden, so by reflection).
 */
public class SystemPropertyUtil {

    /** The property's value, or "" when it is unset or cannot be read. */
    public static String get(String key) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (String) properties.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
