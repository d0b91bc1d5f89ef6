/*
 * Sends and receives the login broadcast on a single action string. send limits delivery to this
 * package, and register goes through FloatBroadcastHelper so the receiver is not exported on API
 * 33 and later.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatBroadcastHelper;

/**
 * The in-app broadcast of a finished login (boolean extra "login_success"): the login screens
 * send it, the float manager listens.
 */
public class LoginBroadcastHelper {

    public static final String ACTION = "com.qihoo.gamecenter.sdk.action.LOGIN";

    public static void send(Context context, boolean success) {
        Intent intent = new Intent(ACTION);
        // setPackage limits delivery to receivers in this app, which also allows a receiver
        // registered as NOT_EXPORTED to get it.
        intent.setPackage(context.getPackageName());
        intent.putExtra("login_success", success);
        context.sendBroadcast(intent);
    }

    public static void register(Context context, BroadcastReceiver receiver) {
        FloatBroadcastHelper.register(context, receiver, new IntentFilter(ACTION));
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        FloatBroadcastHelper.unregister(context, receiver);
    }
}
