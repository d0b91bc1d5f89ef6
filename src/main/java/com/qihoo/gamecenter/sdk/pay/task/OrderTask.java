package com.qihoo.gamecenter.sdk.pay.task;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpCallback;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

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
        ArrayList<NameValuePair> params = PayRequest.fromIntent(intent, PayRequest.ORDER_KEYS);
        params.add(new BasicNameValuePair("access_token", intent.getStringExtra("access_token")));
        PayRequest.post(activity, "qcoin_order", params, callback);
    }
}
