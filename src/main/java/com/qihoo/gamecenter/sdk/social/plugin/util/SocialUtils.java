package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Window;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.crypto.ContentDecryptor;
import com.qihoo.gamecenter.sdk.common.utils.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResult;
import com.qihoo.gamecenter.sdk.login.plugin.util.LogUtil;

import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the social plugin: screen and network checks, the rank request protocol and the
 * display names of rank rows.
 */
public class SocialUtils {

    public static int dip2px(Context context, float dip) {
        return CursorUtils.dipToPx(context, dip);
    }

    public static boolean isNetworkAvailable(Context context) {
        return CursorUtils.isNetworkAvailable(context);
    }

    public static boolean checkNetwork(Context context, String message, String packageName) {
        return CursorUtils.checkNetwork(context, message, packageName);
    }

    /** A screen without the system title bar; call before the content is set. */
    public static void applyWindowStyle(Window window) {
        window.requestFeature(Window.FEATURE_NO_TITLE);
    }

    public static void startFunction(Context context, Intent intent, IDispatcherCallback callback) {
        intent.setClass(context, ContainerActivity.class);
        CursorUtils.dispatch(context, intent, callback);
    }

    public static String createNonce() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The 8-character DES key the reply of one request is encrypted with. */
    public static String createRequestKey() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * base + the query parameters + "sec": the secure parameters and the reply key as one query
     * string, encrypted with the SDK key. The second secure list is the same list at every caller
     * and adds nothing.
     */
    public static String buildUrl(String base, List<? extends NameValuePair> query,
            List<? extends NameValuePair> secure, List<? extends NameValuePair> secure2, String key) {
        StringBuilder url = new StringBuilder(base);
        appendParams(url, query);
        StringBuilder sec = new StringBuilder();
        appendParams(sec, secure);
        sec.append("key=").append(encode(key));
        url.append("sec=").append(encode(CryptoUtils.encrypt(sec.toString(), ContentDecryptor.getKey())));
        return url.toString();
    }

    private static void appendParams(StringBuilder into, List<? extends NameValuePair> params) {
        for (NameValuePair p : params) {
            into.append(encode(p.getName())).append('=').append(encode(p.getValue())).append('&');
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** The reply text (HttpUtil already decrypted it with key) as a result. */
    public static HttpResult parseResponse(String tag, Context context, String text, String key, String url) {
        LogUtil.d(tag, "reply of ", url, ": ", text);
        return new HttpResult(text);
    }

    /** Gives every user of the array its display name; a null array is left alone. */
    public static void convertNicknames(Context context, JSONArray users, long kind) throws JSONException {
        if (users == null) {
            return;
        }
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            user.put("nick", getDisplayNick(context, user.optString("nick", null), user.optString("id", null),
                    resolvePhone(context, user.optString("phone", null)), null, false));
            processUser(user);
        }
    }

    /** Another user's phone number with its middle digits hidden. */
    public static String resolvePhone(Context context, String phone) {
        if (phone == null || phone.length() < 7) {
            return phone;
        }
        return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    /** The user's own number is shown in full. */
    public static String resolveSelfPhone(Context context, String phone) {
        return phone;
    }

    /** The first of remark, nick, phone and id that is set. */
    public static String getDisplayNick(Context context, String nick, String id, String phone,
            String remark, boolean self) {
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        if (!TextUtils.isEmpty(nick)) {
            return nick;
        }
        return TextUtils.isEmpty(phone) ? id : phone;
    }

    /** Phone numbers stay inside the SDK once the display name is made. */
    public static void processUser(JSONObject user) {
        user.remove("phone");
    }
}
