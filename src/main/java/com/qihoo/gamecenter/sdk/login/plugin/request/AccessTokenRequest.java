package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.util.SystemUtils;

/**
 * Fetches the app's access token for the signed-in user. The user is named by the Q/T cookies
 * HttpExecutor attaches from the login state; the reply envelope goes to the callback unchanged,
 * on a worker thread.
 */
public class AccessTokenRequest {

    static final String URL = "https://login.sdk.example/oauth/access_token?app_id=";

    private final Context context;
    private final String appId;
    private final String userAgent;

    /** A null appId means this app (its package name); a null userAgent the default one. */
    public AccessTokenRequest(Context context, String appId, String userAgent) {
        this.context = context;
        this.appId = TextUtils.isEmpty(appId) ? SystemUtils.getAppId(context) : appId;
        this.userAgent = userAgent;
    }

    public void request(final AccessTokenCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String response = HttpExecutor.createWithUserAgent(context, userAgent).get(URL + appId);
                callback.onResult(response, context);
            }
        }).start();
    }
}
