package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.http.FormRequest;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The pay server's requests: forms of the pay intent's extras or of the signed-in account, posted
 * by FormRequest.
 */
public class PayRequest {

    private static final String BASE_URL = "https://pay.example/pay/";

    /** The pay intent's extras that an order carries. */
    private static final String[] ORDER_KEYS = { "amount", "product_name", "product_id",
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

    /** Places an order of the pay intent at path for the user of accessToken. */
    public static void order(Context context, String path, Intent intent, String accessToken, HttpCallback callback) {
        ArrayList<NameValuePair> params = fromIntent(intent, ORDER_KEYS);
        params.add(new BasicNameValuePair("access_token", accessToken));
        post(context, path, params, callback);
    }

    public static void post(Context context, String path, ArrayList<NameValuePair> params, HttpCallback callback) {
        FormRequest.post(context, BASE_URL + path, params, callback);
    }
}
