package com.qihoo.gamecenter.sdk.login.plugin.net;

import android.content.Context;

/**
 * HttpUtil.request under the name the rank screen's tasks use.
 */
public class HttpFetcher {

    public static String fetch(Context context, String url, String key) {
        return HttpUtil.request(context, url, key);
    }
}
