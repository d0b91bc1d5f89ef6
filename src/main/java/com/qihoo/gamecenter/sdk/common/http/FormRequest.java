/*
 * Runs one blocking form post off the main thread and turns the reply envelope into a code, a
 * message and a content object. A reply that fails to parse, including a null one, keeps the
 * defaults of code -1 and the network failure text.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Posts a form through HttpExecutor on a worker thread and hands the reply to the callback on the
 * main thread: code 0 with the server's JSON, or the request's failure code and message.
 */
public class FormRequest {

    public static void post(final Context context, final String url, final ArrayList<NameValuePair> params,
            final HttpCallback callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                String reply = HttpExecutor.create(context).postForm(url, params);
                int code = -1;
                String msg = "网络请求失败";
                JSONObject content = null;
                try {
                    JSONObject envelope = new JSONObject(reply);
                    // A missing error_code reads as -1, a failure; optString gives "" for a
                    // missing error_msg.
                    code = envelope.optInt("error_code", -1);
                    msg = envelope.optString("error_msg");
                    content = envelope.optJSONObject("content");
                    // A reply that claims success with no content object becomes a failure, so
                    // code 0 always comes with data. For example {"error_code":0} ends as -1 with
                    // the bad-data text.
                    if (code == 0 && content == null) {
                        code = -1;
                        msg = "返回数据异常";
                    }
                } catch (Exception e) {
                    Logger.error("FormRequest", "bad reply: " + reply, e);
                }
                final int resultCode = code;
                final String resultMsg = msg;
                // Data is passed only on success; a failure reply that carries content still hands
                // the callback null.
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
