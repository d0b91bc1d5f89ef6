package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.util.SystemUtils;

/**
 * The app id the rank requests carry.
 */
public class AppIdHelper {

    public static String getAppId(Context context, Intent intent) {
        return SystemUtils.getAppId(context);
    }
}
