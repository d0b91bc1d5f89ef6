package com.qihoo.gamecenter.sdk.social.plugin.util;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResult;
import com.qihoo.gamecenter.sdk.login.plugin.util.LogUtil;

/**
 * Runs a request of the rank tasks; a request that throws or gives nothing yields an empty result,
 * never null.
 */
public class RequestRunner {

    public interface Request {
        HttpResult execute();
    }

    public static HttpResult run(Context context, Request request) {
        HttpResult result = null;
        try {
            result = request.execute();
        } catch (RuntimeException e) {
            LogUtil.e("RequestRunner", "request failed", e);
        }
        return result != null ? result : new HttpResult(null);
    }
}
