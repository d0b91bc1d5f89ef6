/*
 * Adds to SocialUtils the helpers the rank tasks and prompt dialog call through CommonUtils;
 * several just forward to CursorUtils or SocialUtils.
 */
package com.qihoo.gamecenter.sdk.social.plugin.utils;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.qihoo.gamecenter.sdk.login.plugin.util.ResponseData;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LogUtil;
import com.qihoo.gamecenter.sdk.social.plugin.util.SocialUtils;

import org.json.JSONObject;

/**
 * SocialUtils under the name the rank data tasks and the prompt dialog use, with their extra helpers.
 */
public class CommonUtils extends SocialUtils {

    public static String createDesKey() {
        // An 8-character slice of a random UUID, as createRequestKey makes it.
        return createRequestKey();
    }

    /**
     * Static, so the class named at the call decides which one runs: through CommonUtils the text
     * comes back as ResponseData.
     */
    public static ResponseData parseResponse(String tag, Context context, String text, String key, String url) {
        LogUtil.d(tag, "reply of ", url, ": ", text);
        return new ResponseData(text);
    }

    /** {"errno":n,"errmsg":s} */
    public static String buildErrorResult(int errno, String errmsg) {
        try {
            // JSONObject.put with a null errmsg drops that key, giving {"errno":n} alone.
            return new JSONObject().put("errno", errno).put("errmsg", errmsg).toString();
        } catch (Exception e) {
            return null;
        }
    }

    public static String getSdkVersion() {
        return CursorUtils.getSdkVersion();
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A device without ANDROID_ID gives "" rather than null.
        return id == null ? "" : id;
    }

    public static void setScreenOrientation(boolean landscape, Activity activity) {
        CursorUtils.setScreenOrientation(landscape, activity);
    }
}
