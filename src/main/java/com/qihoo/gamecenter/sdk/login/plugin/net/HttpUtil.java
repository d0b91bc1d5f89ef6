package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.login.plugin.util.LogUtil;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Requests of the social plugin over HttpExecutor; each returns the reply's text, or null when the
 * request failed or the reply could not be decrypted.
 */
public class HttpUtil {

    /** GET, the reply decrypted with key. */
    public static String request(Context context, String url, String key) {
        return contentOf(HttpExecutor.create(context).getWithKey(url, key));
    }

    /** POST of a form. */
    public static String post(Context context, ArrayList<NameValuePair> params, String url) {
        return contentOf(HttpExecutor.create(context).postForm(url, params));
    }

    /** The "content" of HttpExecutor's {"error_code","error_msg","content"} envelope. */
    private static String contentOf(String envelope) {
        try {
            JSONObject json = new JSONObject(envelope);
            if (json.optInt("error_code", -1) == 0) {
                return json.optString("content", null);
            }
        } catch (Exception e) {
            LogUtil.e("HttpUtil", "bad envelope: " + envelope, e);
        }
        return null;
    }
}
