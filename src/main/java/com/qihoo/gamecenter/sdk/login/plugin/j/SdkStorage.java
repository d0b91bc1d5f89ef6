package com.qihoo.gamecenter.sdk.login.plugin.j;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;

/**
 * The signed-in user's token as the offline rank tasks read it.
 */
public class SdkStorage {

    public static String getToken(Context context) {
        return AccountInfo.getAccessToken();
    }
}
