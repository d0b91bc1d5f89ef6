package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Posts a form to the pay server on a worker thread and hands the reply to the callback on the
 * main thread: code 0 with the server's JSON, or the request's failure code and message.
 */
public class PayRequest {

    public static final String BASE_URL = "https://pay.example/pay/";

    /** The pay intent's extras that an order carries. */
    public static final String[] ORDER_KEYS = { "amount", "product_name", "product_id",
            "app_order_id", "notify_uri", "app_ext_1", "pay_type", "card_id" };

    /** The intent's extras of the given keys that are set. */
    public static ArrayList<NameValuePair> fromIntent(Intent intent, String... keys) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        for (String key : keys) {
            String value = intent.getStringExtra(key);
            if (value != null) {
                params.add(new BasicNameValuePair(key, value));
            }
        }
        return params;
    }

    /** The signed-in account: its access token. */
    public static ArrayList<NameValuePair> ofAccount() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("access_token", AccountInfo.getAccessToken()));
        return params;
    }

    public static void post(final Context context, final String path, final ArrayList<NameValuePair> params,
            final HttpCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                String reply = HttpExecutor.create(context).postForm(BASE_URL + path, params);
                int code = -1;
                String msg = "网络请求失败";
                JSONObject content = null;
                try {
                    JSONObject envelope = new JSONObject(reply);
                    code = envelope.optInt("error_code", -1);
                    msg = envelope.optString("error_msg");
                    content = envelope.optJSONObject("content");
                    if (code == 0 && content == null) {
                        code = -1;
                        msg = "返回数据异常";
                    }
                } catch (Exception e) {
                    PayLog.error("PayRequest", String.valueOf(e));
                }
                final int resultCode = code;
                final String resultMsg = msg;
                final JSONObject data = code == 0 ? content : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(resultCode, resultMsg, data);
                    }
                });
            }
        }.start();
    }
}
