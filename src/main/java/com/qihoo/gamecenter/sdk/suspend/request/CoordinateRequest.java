package com.qihoo.gamecenter.sdk.suspend.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.login.plugin.util.LogUtil;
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

    public static final String URL = "https://float.sdk.example/float/guide";

    private final Context context;
    private final CoordinateCallback callback;

    public CoordinateRequest(Context context, CoordinateCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void execute(final String... args) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("key", args[0]));
                params.add(new BasicNameValuePair("brand", args[1]));
                params.add(new BasicNameValuePair("sdk", args[2]));
                params.add(new BasicNameValuePair("device", args[3]));
                String reply = HttpExecutor.create(context).postForm(URL, params);
                int what = -1;
                String msg = "请求失败";
                GuideInfo info = null;
                try {
                    JSONObject envelope = new JSONObject(reply);
                    what = envelope.optInt("error_code", -1);
                    msg = envelope.optString("error_msg");
                    JSONObject content = envelope.optJSONObject("content");
                    if (what == 0 && content == null) {
                        what = -1;
                    } else if (what == 0) {
                        what = content.optInt("errno", -1);
                        msg = content.optString("errmsg");
                        info = GuideInfo.fromJson(content.optJSONObject("data"));
                    }
                } catch (Exception e) {
                    LogUtil.error("CoordinateRequest", e);
                }
                final int code = what;
                final String message = msg;
                final GuideInfo guide = what == 0 ? info : null;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(code, message, guide);
                    }
                });
            }
        }).start();
    }
}
