package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A decrypted server reply: rawBody as received, body (callers may replace it) and the parsed json,
 * null when the reply is not a JSON object.
 */
public class HttpResult {

    public String rawBody;
    public String body;
    public JSONObject json;

    public HttpResult(String text) {
        rawBody = text;
        body = text;
        if (!TextUtils.isEmpty(text)) {
            try {
                json = new JSONObject(text);
            } catch (Exception e) {
                LogUtil.d("HttpResult", "not json: ", text);
            }
        }
    }

    /** The text of json as callers have edited it, else body. */
    public String getContent() {
        return json != null ? json.toString() : body;
    }
}
