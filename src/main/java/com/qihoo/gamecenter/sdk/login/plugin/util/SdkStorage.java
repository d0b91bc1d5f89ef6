package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.content.Context;

/**
 * The signed-in user's token as the offline rank tasks read it.
 */
public class SdkStorage {

    public static String getToken(Context context) {
        return AccountInfo.getAccessToken();
    }
}
