package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Intent;
import android.text.TextUtils;

/**
 * Reads the calling app's facts from a login intent.
 */
public class IntentParser {

    /** The "packagename" extra, else the package of the intent's component. */
    public static String getPackageName(Intent intent) {
        String name = intent.getStringExtra("packagename");
        if (TextUtils.isEmpty(name) && intent.getComponent() != null) {
            name = intent.getComponent().getPackageName();
        }
        return name;
    }
}
