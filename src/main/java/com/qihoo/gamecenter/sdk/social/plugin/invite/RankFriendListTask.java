/*
 * Serves a friend ranking request for the dispatcher. In offline mode it answers from a
 * per-request cache entry. Otherwise it builds a query from the intent extras, fetches it on a
 * background thread and hands the response string to the callback on the main thread. The online
 * path rewrites display nicknames in the parsed response, saves the "all" list per app id through
 * RankCache, and stores the whole successful result under a key built from start, count, topnid
 * and sort order. Both paths use the same key function, so an offline call with the same extras
 * reads back what an online call cached.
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
import com.qihoo.gamecenter.sdk.social.plugin.cache.RankCache;
import com.qihoo.gamecenter.sdk.social.plugin.util.AppIdHelper;
import com.qihoo.gamecenter.sdk.social.plugin.utils.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.FriendListLoader;
import com.qihoo.gamecenter.sdk.social.plugin.utils.PluginLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankFriendListTask implements ActionRegistry.Action
{
	/**
	 * Context given at construction; the background request and its caching use this one rather
	 * than the context passed to run.
	 */
	Context context;

	/**
	 * Key created fresh for each request just before the URL is built and kept here, so that the
	 * same key reaches both HttpUtil.request and CommonUtils.parseResponse.
	 */
	String desKey;

	public RankFriendListTask(Context context)
	{
		this.context = context;
	}

	/**
	 * 保留all数据
	 */
	final String keepAllFriends(String content)
	{
		// Reduces a response to its "all" array: {"errno":0,"data":{"self":{...},"all":[a,b]}}
		// becomes {"data":[a,b]}. If content is not JSON, has no "data" object or has no "all"
		// array, the exception is swallowed or the branch is skipped, and the input comes back
		// unchanged.
		try
		{
			JSONObject json = new JSONObject(content);
			JSONObject dataJso = json.getJSONObject("data");
			if (dataJso != null)
			{
				JSONArray all = dataJso.optJSONArray("all");
				if (all != null)
				{
					JSONObject jso = new JSONObject();
					jso.put("data", all);
					content = jso.toString();
				}
			}
		}
		catch (Exception e)
		{
		}
		return content;
	}
	
	/**
	 * Rewrites nicknames in place inside json's "data" object: first the "self" entry, then each
	 * entry of "all", each through getDisplayNick and then processUser. Any exception, such as a
	 * missing "data" key, stops processing silently, and entries already handled keep their
	 * changes.
	 */
	protected static void decryptFriendNicks(Context context,JSONObject json)
	{
		try
		{
			JSONObject data = json.getJSONObject("data");
			if(data!=null)
			{
				String selfId = null;
				JSONObject self = data.optJSONObject("self");
				if(self!=null)
				{
					String nick = self.optString("nick",null);
					String phone = self.optString("phone",null);
					if(!TextUtils.isEmpty(phone))
					{
						// The caller's own phone goes through resolveSelfPhone, while phones in
						// "all" go through resolvePhone.
						phone = CommonUtils.resolveSelfPhone(context,phone);
					}
					// The own id is remembered so that an entry in "all" with the same id is
					// rendered with the self flag set to true. When "self" is absent, selfId stays
					// null and no entry matches, since a null id fails the check below.
					selfId = self.optString("id", null);
					
					String outNick = CommonUtils.getDisplayNick(context, nick, selfId, phone, null, true);
					if (!TextUtils.isEmpty(outNick))
					{
						self.put("nick", outNick);
					}
					CommonUtils.processUser(self);
				}
				
				JSONArray all = data.optJSONArray("all");
				if(all!=null)
				{
					int size = all.length();
					for(int i=0;i<size;i++)
					{
						JSONObject item = all.getJSONObject(i);
						if(item!=null)
						{
							String nick = item.optString("nick",null);
							String phone = item.optString("phone",null);
							if(!TextUtils.isEmpty(phone))
							{
								phone = CommonUtils.resolvePhone(context, phone);
							}
							
							String id = item.optString("id", null);
							String outNick = null;
							if(id!=null && id.equals(selfId))
							{
								outNick = CommonUtils.getDisplayNick(context, nick, id, phone, null,true);
							}
							else
							{
								outNick = CommonUtils.getDisplayNick(context, nick, id, phone, null,false);
							}
							// An empty display nick leaves the server's nick in place.
							if (!TextUtils.isEmpty(outNick))
							{
								item.put("nick", outNick);
							}
							CommonUtils.processUser(item);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			
		}
	}

	@Override
	public void run(final Context context, final Intent intent,
	        final IDispatcherCallback callback)
	{

		PluginLog.debug("Plugin.GetRankFriendListTask",
		        "begin GetRankFriendListTask... ");

        // Offline mode never touches the network; it only reads what an earlier online call cached
        // under the same key.
        if (AccountInfo.isOfflineMode()) {
            RankFriendListCache.runOffline(context, intent, callback);
        } else {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // The request runs inside FriendListLoader.fetch, which receives it as a
                    // Source; doInBackground returns whatever fetch returns.
                    return FriendListLoader.fetch(RankFriendListTask.this.context, new FriendListLoader.Source() {
                        @Override
                        public String load() {
                            return requestFriendRankList(intent);
                        }
                    });
                }

                private String requestFriendRankList(Intent intent) {

            		// The extra picks the endpoint path: true uses rank/get, while absent or false
            		// uses rank/getapp.
            		boolean canfetchPlatformFriends = intent.getBooleanExtra("fetch_platform_friends", false);
            		String requesturl = "https://relation.gamebox.example/11";
            		if(canfetchPlatformFriends){
            			requesturl += "/rank/get?";
            		} else {
            			requesturl += "/rank/getapp?";
            		}

            		List<NameValuePair2> list = new ArrayList<NameValuePair2>();
            		String appid = AppIdHelper.getAppId(RankFriendListTask.this.context, intent);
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
            		
            		// A count that parses below 20 is refused with error 400 before any network
            		// call, for example "10". A non-numeric count such as "abc" stays 0 after the
            		// failed parse and is refused too. An empty or missing count skips the check
            		// and is still sent as given.
            		if(!TextUtils.isEmpty(count)) {
                        int iCount = 0;

                        try {
                            iCount = Integer.parseInt(count);
                        } catch (Exception e) {
                        }

                        if(iCount < 20) {
                            return CommonUtils.buildErrorResult(400, "params count data is too small");
                        }
            		}
            		
            		// Only the exact string "0" selects ascending; null, empty or any other value
            		// means descending. buildCacheKey applies the same rule, so keys match the
            		// parameter sent.
            		if(!TextUtils.isEmpty(orderby) && "0".equals(orderby))
            		{
            			list.add(new NameValuePair2("orderby", "asc"));
            		}
            		else
            		{
            			list.add(new NameValuePair2("orderby", "desc"));
            		}
            		
            		// access_token and sdkver travel in a list separate from the plain query
            		// parameters; buildUrl receives that list twice along with desKey.
            		List<NameValuePair2> secList = new ArrayList<NameValuePair2>();
            		secList.add(new NameValuePair2("access_token", access_token));
            		String sdkver = CursorUtils.getSdkVersion();
            		secList.add(new NameValuePair2("sdkver", sdkver));
            		// The key must be set before buildUrl and stay unchanged until parseResponse,
            		// because both the request and the decoding of its reply use it.
            		desKey = CommonUtils.createDesKey();
                        String url = CommonUtils.buildUrl(requesturl, list,secList, secList, desKey);
            		String result = HttpUtil.request(RankFriendListTask.this.context, url, desKey);
            		PluginLog.debug("Plugin.GetRankFriendListTask", "appid=" + appid);
            		PluginLog.debug("Plugin.GetRankFriendListTask", "nonce=" + nonce);
            		PluginLog.debug("Plugin.GetRankFriendListTask", "topnid=" + topnid);
            		PluginLog.debug("Plugin.GetRankFriendListTask", "start=" + start);
            		PluginLog.debug("Plugin.GetRankFriendListTask", "count=" + count);
            		PluginLog.debug("Plugin.GetRankFriendListTask", "access_token=***");
            		PluginLog.debug("Plugin.GetRankFriendListTask", "orderby=" + orderby);
            		PluginLog.debug("Plugin.GetRankFriendListTask", "DesKey=***");
            		PluginLog.debug("Plugin.GetRankFriendListTask", "sdkver = ", sdkver);
            		PluginLog.debug("Plugin.GetRankFriendListTask", "url=" + url);
            		PluginLog.debug("Plugin.GetRankFriendListTask", "result=" + result);
            		ResponseData responseData = CommonUtils.parseResponse("Plugin.GetRankFriendListTask",
            		        RankFriendListTask.this.context, result, desKey, url);
            		// If parseResponse returns null or carries no JSON, rewriting and caching are
            		// skipped and the raw response string is returned as is.
            		if (responseData != null && responseData.json != null) {
            			JSONObject json = responseData.json;
            			decryptFriendNicks(RankFriendListTask.this.context, json);
            			result = responseData.toResultString();
            			// 去掉返回的data中除了 all 之外的数据，
            			try {
            			    // RankCache keeps only the "all" list for this app id. A failure here
            			    // is ignored, so the full result is still cached and returned.
            			    RankCache.save(RankFriendListTask.this.context, keepAllFriends(result), appid);
            			} catch (Exception e) {}
            			cacheFriendRankResult(RankFriendListTask.this.context, intent, result);
            		}
            		return result;
                }

                private void cacheFriendRankResult(Context context, Intent intent,
                        String result) {
                    // Only successful replies are cached: errno must be 0, and a missing errno
                    // reads as -1 and is skipped. The old entry is removed before the new one is
                    // put.
                    if (AccountInfo.isCacheEnabled()) {
                        String cacheKey = RankFriendListCache.buildCacheKey(intent);
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject json = new JSONObject(result);
                                int errno = json.optInt("errno", -1);
                                if (errno == 0) {
                                    CacheStore.remove(context, cacheKey);
                                    CacheStore.put(context, cacheKey, result);
                                }
                            } catch (JSONException e) {
                                PluginLog.error("Plugin.GetRankFriendListTask",
                                        "GetRankListTask setCache error is " + e.getLocalizedMessage());
                                PluginLog.exception("Plugin.GetRankFriendListTask", "", e);
                            }
                        }
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    // Runs on the main thread. A null callback drops the result, and an empty
                    // result is replaced by an error 400 "http request exception" result.
                    if (callback != null) {
                        if (TextUtils.isEmpty(result)) {
                            PluginLog.debug("Plugin.GetRankFriendListTask",
                                    "GetRankFriendListTask result is " + result);
                            result = CommonUtils.buildErrorResult(400, "http request exception");
                        } else {
                            PluginLog.debug("Plugin.GetRankFriendListTask",
                                    "GetRankFriendListTask result is " + result);
                        }
                        callback.onFinished(result);
                    }
                }
            }.execute();
        }
	}

    /**
     * Builds the cache key shared by the online write and the offline read, and serves offline
     * requests from that cache.
     */
    static class RankFriendListCache {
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
            // For start "0", count "20", topnid "7" and orderby "0" the key is
            // GetRankFriendListTaskCache_0_20_7_asc. A missing extra appears as the text null.
            builder.append("GetRankFriendListTaskCache").append("_")
                    .append(start).append("_").append(count).append("_")
                    .append(topnid).append("_").append(orderbyValue);
            return builder.toString();
        }

        public static void runOffline(final Context context,
                final Intent intent, final IDispatcherCallback callback) {
            PluginLog.debug("GetRankFriendListTaskOfflineMode", "run Entry!");
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // A missing login token and a cache miss both give code 0 with "no data
                    // found". A hit is returned exactly as cached, which is the full online
                    // result.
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
                            PluginLog.debug("GetRankFriendListTaskOfflineMode",
                                    "GetRankFriendListTask result is null");
                            result = CommonUtils.buildErrorResult(400, "http request exception");
                        } else {
                            PluginLog.debug("GetRankFriendListTaskOfflineMode",
                                    "GetRankFriendListTask result is " + result);
                        }
                        callback.onFinished(result);
                    }
                }
            }.execute();
        }
    }
}
