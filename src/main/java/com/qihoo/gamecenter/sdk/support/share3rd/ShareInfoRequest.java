/*
 * Each instance holds one slot and its extra; request posts appid, slot and slot_extra as a form
 * through FormRequest and passes the reply's content on to the dispatcher callback as a string.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.http.FormRequest;
import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.SystemUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;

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

    /** extra: more form parameters; ShareLogic has none (null). */
    public void request(Context context, Map<String, String> extra, final IDispatcherCallback callback) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The app id comes from SystemUtils, not from the caller.
        params.add(new CursorUtils.NameValuePair2("appid", SystemUtils.getAppId(context)));
        params.add(new CursorUtils.NameValuePair2("slot", slotId));
        // A missing extra is sent as an empty value so the parameter is always present.
        params.add(new CursorUtils.NameValuePair2("slot_extra", slotExtra == null ? "" : slotExtra));
        FormRequest.post(context, INFO_URL, params, new HttpCallback() {
            @Override
            public void onResult(int code, String msg, JSONObject content) {
                // Only content reaches the callback; code and msg are not passed on, and a null
                // content is sent as null.
                callback.onFinished(content == null ? null : content.toString());
            }
        });
    }
}
