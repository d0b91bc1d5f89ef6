/*
 * Keeps strings by key in the private social_plugin_cache SharedPreferences file. Each call
 * fetches the preferences again from the given context.
 */
package com.qihoo.gamecenter.sdk.social.plugin.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The social plugin's saved replies, kept in SharedPreferences by key.
 */
public class CacheStore {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("social_plugin_cache", Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key) {
        // Returns null for a key that was never put or has been removed.
        return prefs(context).getString(key, null);
    }

    public static void put(Context context, String key, String value) {
        // apply writes to disk in the background, but a get on the same preferences sees the value
        // at once.
        prefs(context).edit().putString(key, value).apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
