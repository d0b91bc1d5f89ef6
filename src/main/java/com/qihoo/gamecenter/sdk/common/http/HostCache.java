package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;

/**
 * The HTTP-DNS host cache HttpExecutor asks before its retry by IP. No HTTP-DNS service fills it
 * here, so no URL has an IP and the retry never runs.
 */
public class HostCache {

    private static final HostCache INSTANCE = new HostCache();

    public static HostCache getInstance(Context context) {
        return INSTANCE;
    }

    public boolean canUseHttpDns(String url) {
        return getIp(url) != null;
    }

    public String getIp(String url) {
        return null;
    }
}
