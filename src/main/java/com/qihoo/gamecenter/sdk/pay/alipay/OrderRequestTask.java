package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;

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
        PayRequest.order(activity, "order", activity.getIntent(), args[0], callback);
    }
}
