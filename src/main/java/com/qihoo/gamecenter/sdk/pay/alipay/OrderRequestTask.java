package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Places an Alipay, WeChat or bank-card order for the activity's pay intent (its "pay_type" extra
 * names the way); execute takes the user's access token.
 */
public class OrderRequestTask {

    private final Activity activity;
    private final HttpCallback callback;

    public OrderRequestTask(Activity activity, HttpCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void execute(String... args) {
        ArrayList<NameValuePair> params = PayRequest.fromIntent(activity.getIntent(), PayRequest.ORDER_KEYS);
        params.add(new BasicNameValuePair("access_token", args[0]));
        PayRequest.post(activity, "order", params, callback);
    }
}
