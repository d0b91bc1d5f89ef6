package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.SystemUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Fetches a share slot's info from the server in the background; the reply's JSON (or null) is
 * delivered on the main thread.
 */
public class ShareInfoRequest {

    private static final String INFO_URL = "https://share.sdk.example/share/info";

    private final String slotId;
    private final String slotExtra;

    public ShareInfoRequest(String slotId, String slotExtra) {
        this.slotId = slotId;
        this.slotExtra = slotExtra;
    }

    public void request(final Context context, final Map<String, String> extra, final IDispatcherCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new CursorUtils.NameValuePair2("appid", SystemUtils.getAppId(context)));
                params.add(new CursorUtils.NameValuePair2("slot", slotId));
                params.add(new CursorUtils.NameValuePair2("slot_extra", slotExtra == null ? "" : slotExtra));
                if (extra != null) {
                    for (Map.Entry<String, String> e : extra.entrySet()) {
                        params.add(new CursorUtils.NameValuePair2(e.getKey(), e.getValue()));
                    }
                }
                String reply = HttpExecutor.create(context).postForm(INFO_URL, params);
                String data = null;
                try {
                    JSONObject content = new JSONObject(reply).optJSONObject("content");
                    data = content == null ? null : content.toString();
                } catch (Exception e) {
                    Logger.error("ShareInfoRequest", "bad reply: " + reply, e);
                }
                final String result = data;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinished(result);
                    }
                });
            }
        }).start();
    }
}
