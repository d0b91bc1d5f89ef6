package com.qihoo.gamecenter.sdk.suspend.utils.startup;

import android.content.Context;

import com.qihoo.gamecenter.sdk.suspend.service.StatBroadcastHelper;

/**
 * Start-up work of the float manager: reports the start as a float stat event.
 */
public class StartupHelper {

    private static final String EVENT_START = "float_start";

    public static void init(Context context) {
        StatBroadcastHelper.send(context, EVENT_START);
    }
}
