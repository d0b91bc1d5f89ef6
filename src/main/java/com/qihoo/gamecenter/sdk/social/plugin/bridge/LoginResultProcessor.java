package com.qihoo.gamecenter.sdk.social.plugin.bridge;

import android.content.Context;

/**
 * The social plugin's view of a login answer; it passes the answer on as it came.
 */
public class LoginResultProcessor {

    public static String process(Context context, String data) {
        return data;
    }
}
