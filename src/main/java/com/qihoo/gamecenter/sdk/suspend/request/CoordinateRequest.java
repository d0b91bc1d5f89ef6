/*
 * Posts four form fields to the guide endpoint through FormRequest and turns the reply into a
 * CoordinateCallback result. A transport code other than 0 is passed on as is; otherwise the
 * reply's own errno and errmsg decide, and only a final 0 parses the guide.
 */
package com.qihoo.gamecenter.sdk.suspend.request;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.FormRequest;
import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.suspend.request.model.GuideInfo;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Fetches the float-permission guide for a device (float key, brand, SDK level, device info) on a
 * worker thread and answers the callback on the main thread.
 */
public class CoordinateRequest {

    private static final String URL = "https://float.sdk.example/float/guide";

    private final Context context;
    private final CoordinateCallback callback;

    public CoordinateRequest(Context context, CoordinateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Needs at least four args in the order key, brand, sdk, device; fewer throw before any
     * request is sent.
     */
    public void execute(String... args) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("key", args[0]));
        params.add(new BasicNameValuePair("brand", args[1]));
        params.add(new BasicNameValuePair("sdk", args[2]));
        params.add(new BasicNameValuePair("device", args[3]));
        FormRequest.post(context, URL, params, new HttpCallback() {
            @Override
            public void onResult(int code, String msg, JSONObject content) {
                if (code == 0) {
                    // A reply without errno becomes -1, so it is reported as an error.
                    code = content.optInt("errno", -1);
                    msg = content.optString("errmsg");
                }
                // A 0 reply without a "data" object gives a null guide.
                callback.onResult(code, msg, code == 0 ? GuideInfo.fromJson(content.optJSONObject("data")) : null);
            }
        });
    }
}
