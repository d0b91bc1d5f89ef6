/*
 * Fetches a ranking list for the dispatcher from a single getall endpoint, or in offline mode
 * answers from a cached copy. Online, requestRankList builds the query from intent extras and
 * sends it with a fresh key. It then rewrites nicknames through
 * RankFriendListTask.decryptFriendNicks and caches successful results under a key made of start,
 * count, topnid and sort order. Unlike the friend ranking task, it sets no minimum count and keeps
 * no RankCache copy. Its cache keys use their own prefix, so the two tasks never read each other's
 * entries.
 */
package com.qihoo.gamecenter.sdk.social.plugin.invite;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils.NameValuePair2;
import com.qihoo.gamecenter.sdk.login.plugin.util.ResponseData;
import com.qihoo.gamecenter.sdk.login.plugin.util.SdkStorage;
import com.qihoo.gamecenter.sdk.social.plugin.cache.CacheStore;
import com.qihoo.gamecenter.sdk.social.plugin.util.AppIdHelper;
import com.qihoo.gamecenter.sdk.social.plugin.utils.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.FriendListLoader;
import com.qihoo.gamecenter.sdk.social.plugin.utils.PluginLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RankListTask implements ActionRegistry.Action
{
	
	/**
	 * Construction-time context, used by the request and its caching rather than the one passed to
	 * run.
	 */
	private Context context;
	/**
	 * Set per request in requestRankList and read back when the response is decoded.
	 */
	private String desKey;

	public RankListTask(Context context)
	{
		this.context = context;
	}
	
	/**
	 * Runs on the background thread. It builds the query, sends it, and returns either the
	 * reformatted JSON result or, if parsing fails, the raw reply.
	 */
	private String requestRankList(Intent intent) {

		List<NameValuePair2> list = new ArrayList<NameValuePair2>();
		String appid = AppIdHelper.getAppId(context, intent);
		String nonce = CommonUtils.createNonce();

		String topnid = intent.getStringExtra("topnid");
		String orderby = intent.getStringExtra("orderby");
		String start = intent.getStringExtra("start");
		String count = intent.getStringExtra("count");
		String access_token = AccountInfo.getAccessToken();
		
		list.add(new NameValuePair2("appid", appid));
		list.add(new NameValuePair2("nonce", nonce));
		list.add(new NameValuePair2("topnid", topnid));
		list.add(new NameValuePair2("start", start));
		list.add(new NameValuePair2("count", count));
		// Only "0" gives ascending; anything else, including a missing extra, sends desc, which
		// matches RankListCache.buildCacheKey.
		if(!TextUtils.isEmpty(orderby) && "0".equals(orderby))
		{
			list.add(new NameValuePair2("orderby", "asc"));
		}
		else
		{
			list.add(new NameValuePair2("orderby", "desc"));
		}
		
		// The token and SDK version go in their own list, passed to buildUrl together with desKey.
		List<NameValuePair2> secList = new ArrayList<NameValuePair2>();
		secList.add(new NameValuePair2("access_token", access_token));
		String sdkver = CursorUtils.getSdkVersion();
		secList.add(new NameValuePair2("sdkver", sdkver));
		// Created right before the URL, so the same key serves both the request and parseResponse
		// below.
		desKey = CommonUtils.createDesKey();
		String url = CommonUtils.buildUrl("https://relation.gamebox.example/11/rank/getall?", list,
				secList, secList,desKey);
		
		String result = HttpUtil.request(context, url, desKey);
		PluginLog.debug("Plugin.GetRankListTask", "appid=" + appid);
		PluginLog.debug("Plugin.GetRankListTask", "nonce=" + nonce);
		PluginLog.debug("Plugin.GetRankListTask", "topnid=" + topnid);
		PluginLog.debug("Plugin.GetRankListTask", "start=" + start);
		PluginLog.debug("Plugin.GetRankListTask", "count=" + count);
		PluginLog.debug("Plugin.GetRankListTask", "access_token=***");
		PluginLog.debug("Plugin.GetRankListTask", "sdkver = ", sdkver);
		PluginLog.debug("Plugin.GetRankListTask", "orderby=" + orderby);
		PluginLog.debug("Plugin.GetRankListTask", "DesKey=***");
		PluginLog.debug("Plugin.GetRankListTask", "url=" + url);
		PluginLog.debug("Plugin.GetRankListTask", "result=" + result);
		ResponseData responseData = CommonUtils.parseResponse("Plugin.GetRankListTask", context,
		        result, desKey, url);
		if (responseData != null && responseData.json != null) {
			JSONObject json = responseData.json;
			// Nicknames are rewritten in place before toResultString, so both the returned string
			// and the cached copy carry the display nicks.
			RankFriendListTask.decryptFriendNicks(context, json);
			result = responseData.toResultString();
			PluginLog.debug("Plugin.GetRankListTask",
					"GetRankListTask nick is " + result);
			cacheRankResult(context, intent, result);
		}
		return result;
	}

    private void cacheRankResult(Context context, Intent intent, String result) {
        // Writes only when caching is on, the result parses as JSON and its errno is 0; a missing
        // errno reads as -1. Parse errors are logged and leave the cache untouched.
        if (AccountInfo.isCacheEnabled()) {
            String cacheKey = RankListCache.buildCacheKey(intent);
            if (!TextUtils.isEmpty(result)) {
                try {
                    JSONObject json = new JSONObject(result);
                    int errno = json.optInt("errno", -1);
                    if (errno == 0) {
                        CacheStore.remove(context, cacheKey);
                        CacheStore.put(context, cacheKey, result);
                    }
                } catch (JSONException e) {
                    PluginLog.error("Plugin.GetRankListTask",
                            "GetRankListTask setCache error is " + e.getLocalizedMessage());
                    PluginLog.exception("Plugin.GetRankListTask", "", e);
                }
            }
        }
    }

	@Override
	public void run(final Context context, final Intent intent,
	        final IDispatcherCallback callback)
	{
		PluginLog.debug("Plugin.GetRankListTask", "begin GetRankListTask... ");

        // Offline mode reads only the cache written by earlier online calls with the same extras.
        if (AccountInfo.isOfflineMode()) {
            RankListCache.runOffline(context, intent, callback);
        } else {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voidArgs) {
                    // The request is wrapped as a FriendListLoader.Source, and whatever fetch
                    // returns becomes the callback result.
                    return FriendListLoader.fetch(RankListTask.this.context, new FriendListLoader.Source() {
                        @Override
                        public String load() {
                            return requestRankList(intent);
                        }
                    });
                }

                @Override
                protected void onPostExecute(String result) {
                    // Runs on the main thread. Without a callback the result is dropped, and an
                    // empty result becomes error 400 "http request exception".
                    if (callback != null) {
                        if (TextUtils.isEmpty(result)) {
                            PluginLog.debug("Plugin.GetRankListTask",
                                    "GetRankListTask result is " + result);
                            result = CommonUtils.buildErrorResult(400, "http request exception");
                        } else {
                            PluginLog.debug("Plugin.GetRankListTask",
                                    "GetRankListTask result is " + result);
                        }
                        callback.onFinished(result);
                    }
                }
            }.execute();
        }
	}
	
	private static class RankListCache {
        public static String buildCacheKey(Intent intent) {
            StringBuilder builder = new StringBuilder();
            String start = intent.getStringExtra("start");
            String count = intent.getStringExtra("count");
            String topnid = intent.getStringExtra("topnid");
            String orderby = intent.getStringExtra("orderby");
            String orderbyValue;
            if (!TextUtils.isEmpty(orderby) && "0".equals(orderby)) {
                orderbyValue = "asc";
            } else {
                orderbyValue = "desc";
            }
            // For start "10", count "20", topnid "3" and no orderby the key is
            // GetRankListTaskCache_10_20_3_desc. The prefix keeps these keys apart from the friend
            // ranking task's keys.
            builder.append("GetRankListTaskCache").append("_")
                    .append(start).append("_").append(count).append("_")
                    .append(topnid).append("_").append(orderbyValue);
            return builder.toString();
        }

        public static void runOffline(final Context context,
                final Intent intent, final IDispatcherCallback callback) {
            PluginLog.debug("GetRankListTaskOfflineMode", "run Entry!");
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // A missing token and a missing cache entry both return error code 0 "no data
                    // found". A hit is passed on unchanged.
                    String content = null;
                    String token = SdkStorage.getToken(context);
                    if (TextUtils.isEmpty(token)) {
                        content = CommonUtils.buildErrorResult(0, "no data found");
                    } else {
                        String cacheKey = buildCacheKey(intent);
                        content = CacheStore.get(context, cacheKey);
                        if (TextUtils.isEmpty(content)) {
                            content = CommonUtils.buildErrorResult(0, "no data found");
                        }
                    }
                    return content;
                }

                @Override
                protected void onPostExecute(String result) {
                    if (callback != null) {
                        if (TextUtils.isEmpty(result)) {
                            PluginLog.debug("GetRankListTaskOfflineMode",
                                    "GetRankListTask result is null");
                            result = CommonUtils.buildErrorResult(400, "http request exception");
                        } else {
                            PluginLog.debug("GetRankListTaskOfflineMode",
                                    "GetRankListTask result is " + result);
                        }
                        callback.onFinished(result);
                    }
                }
            }.execute();
        }
    }
}
