package com.qihoo.gamecenter.sdk.suspend.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatBroadcastHelper;

/**
 * The in-app stat broadcast of the float SDK: a package name and an event name, which the float
 * manager reports through QHStatDo.
 */
public class StatBroadcastHelper {

    private static final String ACTION = "360floatsdk.stat.action";

    public static void send(Context context, String event) {
        Intent intent = new Intent(ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("360floatsdk.stat.action.param.pkgname", context.getPackageName());
        intent.putExtra("360floatsdk.stat.action.param.event", event);
        context.sendBroadcast(intent);
    }

    public static void register(Context context, BroadcastReceiver receiver) {
        FloatBroadcastHelper.register(context, receiver, new IntentFilter(ACTION));
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        FloatBroadcastHelper.unregister(context, receiver);
    }
}
