package com.c3733.sdk.utils;

import android.content.Context;

/** The SDK's application context, kept from GameSDK.init for helpers that have no context. */
public final class SdkEnvironment {

    private static final SdkEnvironment INSTANCE = new SdkEnvironment();

    private Context context;

    public static SdkEnvironment getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
