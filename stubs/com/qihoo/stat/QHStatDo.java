/*
 * Stand-in for the maker's statistics SDK: events are dropped.
 */
package com.qihoo.stat;

import android.content.Context;

import java.util.Map;

public class QHStatDo {

    public static void event(String name, Map<String, String> params) {
    }

    public static void event(Context context, String name, Map<String, String> params) {
    }
}
