package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.content.Intent;

/** Tells the caller of a coin-pay flow its result: a broadcast in this app on action package + caller. */
public final class GoodBroadcaster {

    private GoodBroadcaster() {
    }

    public static void send(Context context, Intent data, String caller) {
        data.setAction(context.getPackageName() + caller);
        data.setPackage(context.getPackageName());
        context.sendBroadcast(data);
    }
}
