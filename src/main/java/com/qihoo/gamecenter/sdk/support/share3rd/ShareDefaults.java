package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;

/**
 * Share title and text used when neither the developer nor the server gives one.
 */
public class ShareDefaults {

    public static String getDefaultTitle(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getDefaultDesc(Context context) {
        return "我正在玩《" + getDefaultTitle(context) + "》，快来一起玩吧！";
    }
}
