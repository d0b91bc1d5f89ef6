/*
 * Keeps an activity and a pay intent. request posts the intent's order extras, with the intent's
 * own access_token, to the qcoin_order path through PayRequest.order.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpCallback;

/**
 * Places a platform-coin (360币) order for a pay intent.
 */
public class OrderTask {

    private final Activity activity;
    private final Intent intent;

    public OrderTask(Activity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public void request(HttpCallback callback) {
        // The token is read from the intent and not from the signed-in account. An absent extra
        // passes null into the form.
        PayRequest.order(activity, "qcoin_order", intent, intent.getStringExtra("access_token"), callback);
    }
}
