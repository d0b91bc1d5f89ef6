package com.qihoo.gamecenter.sdk.social.plugin.cache;

import android.content.Context;

/**
 * Keeps the last rank list of an app ({"data":[...]}) in the CacheStore.
 */
public class RankCache {

    public static void save(Context context, String json, String appid) {
        CacheStore.put(context, "rank_list_" + appid, json);
    }
}
