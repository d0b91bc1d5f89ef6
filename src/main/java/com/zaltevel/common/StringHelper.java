package com.zaltevel.common;

/** String checks used by the JSON and map readers. */
public class StringHelper {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }
}
