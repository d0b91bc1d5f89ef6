package com.c3733.sdk.utils;

import android.os.Bundle;
import android.text.TextUtils;

/** Reads what the core put in its broadcasts. */
public final class SDKUtil {

    private SDKUtil() {
    }

    /** The "message" extra of an "action.init.failure" broadcast, or a general text without one. */
    public static String getInitFailureMessage(Bundle extras) {
        String message = extras == null ? null : extras.getString("message");
        return TextUtils.isEmpty(message) ? "SDK初始化失败" : message;
    }
}
