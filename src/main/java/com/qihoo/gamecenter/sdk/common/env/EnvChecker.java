package com.qihoo.gamecenter.sdk.common.env;

import android.content.Context;

/**
 * Whether a function can run: it needs the caller's context.
 */
public class EnvChecker {

    public static boolean isReady(Context context) {
        return context != null;
    }
}
