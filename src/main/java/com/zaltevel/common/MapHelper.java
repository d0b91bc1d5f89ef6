/*
 * Reads values from a string map with fallbacks. An empty string value is treated the same as a
 * missing key, so both return the default. The two-argument getString defaults to "".
 */
package com.zaltevel.common;

import java.util.Map;

public class MapHelper {
    public static String getString(Map<String,String> map, String name) {
        return getString(map, name, "");
    }


    public static String getString(Map<String,String> map, String name, String defValue) {
        if (map == null || map.isEmpty() || StringHelper.isEmpty(name)) {
            return defValue;
        }
        String retValue = map.get(name);
        return StringHelper.isEmpty(retValue) ? defValue : retValue;
    }

    public static int getInt(Map<String,String> map, String name) {
        return getInt(map, name, 0);
    }

    /**
     * Reads through the two-argument getString, so a missing or empty value arrives as "" and
     * returns defValue. A value that fails parsing, such as "12a", also yields defValue.
     */
    public static int getInt(Map<String,String> map, String name, int defValue) {
        String strValue = getString(map, name);
        if (StringHelper.isEmpty(strValue)) {
            return defValue;
        }
        int retValue;
        try {
            retValue = Integer.parseInt(strValue);
        } catch (Exception e) {
            retValue = defValue;
        }
        return retValue;
    }
}
