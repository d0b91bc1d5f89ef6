package com.qihoo.gamecenter.sdk.common.util;

import android.app.ActivityThread;

import com.qihoo.gamecenter.sdk.common.net.NetworkUtils;

/**
 * Whether the device has a connected network, asked without a Context: the running application's.
 */
public class NetworkUtil {

    public static boolean isAvailable() {
        return NetworkUtils.isNetworkAvailable(ActivityThread.currentApplication());
    }
}
