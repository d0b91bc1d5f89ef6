/*
 * Reads and writes boolean flags in the private SharedPreferences file NAME: one global
 * float-guide flag, and per-package red-dot flags whose key is a prefix constant followed by the
 * package name. Every setter goes through set, which opens the file through prefs and applies the
 * edit. The in-memory value changes at once and the disk write happens in the background.
 */
package com.qihoo.gamecenter.sdk.suspend.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The float window's stored state (SharedPreferences "float_prefs"): whether the float guide was
 * checked, and the red-dot flags per package (key = prefix + package name).
 */
public class FloatPrefs {

    public static final String NAME = "float_prefs";
    /**
     * Private, so the guide flag is reached only through isFloatChecked and setFloatChecked; it
     * has no package suffix.
     */
    private static final String FLOAT_CHECKED = "float_checked";
    /**
     * Each prefix is joined to a package name, e.g. setPaySaleFlag(ctx, "com.game", true) stores
     * "pay_sale_com.game" = true; a null package gives the suffix "null".
     */
    public static final String SERVICE_MESSAGE = "service_message_";
    public static final String SYSTEM_MESSAGE = "system_message_";
    public static final String NEW_MESSAGE = "new_message_";
    public static final String HOST_NEW_MESSAGE = "host_new_message_";
    public static final String PAY_SALE = "pay_sale_";
    public static final String MY_GIFT = "my_gift_";
    public static final String MY_GIFT_MORE = "my_gift_more_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    private static void set(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static boolean isFloatChecked(Context context) {
        // False until setFloatChecked has stored a value.
        return prefs(context).getBoolean(FLOAT_CHECKED, false);
    }

    public static void setFloatChecked(Context context, boolean checked) {
        set(context, FLOAT_CHECKED, checked);
    }

    public static void setServiceMessageFlag(Context context, String pkg, boolean value) {
        set(context, SERVICE_MESSAGE + pkg, value);
    }

    public static void setSystemMessageFlag(Context context, String pkg, boolean value) {
        set(context, SYSTEM_MESSAGE + pkg, value);
    }

    public static void setNewMessageFlag(Context context, String pkg, boolean value) {
        set(context, NEW_MESSAGE + pkg, value);
    }

    public static void setHostNewMessageFlag(Context context, String pkg, boolean value) {
        set(context, HOST_NEW_MESSAGE + pkg, value);
    }

    public static void setPaySaleFlag(Context context, String pkg, boolean value) {
        set(context, PAY_SALE + pkg, value);
    }

    public static void setMyGiftFlag(Context context, String pkg, boolean value) {
        set(context, MY_GIFT + pkg, value);
    }

    public static void setMyGiftMoreFlag(Context context, String pkg, boolean value) {
        set(context, MY_GIFT_MORE + pkg, value);
    }
}
