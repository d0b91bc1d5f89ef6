package com.qihoo.gamecenter.sdk.common.net;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;

/**
 * Whether the device has a connected network (the check lives in CursorUtils).
 */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        return CursorUtils.isNetworkAvailable(context);
    }
}
