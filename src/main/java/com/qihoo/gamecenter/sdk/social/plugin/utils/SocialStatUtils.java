/*
 * Reports failed API calls in the background. It reduces the failing request URL to a short API
 * identifier, builds a report URL with the SDK version, app id, hashed device id, error code and
 * timestamp, and posts the response content as a form field. extractApiFromUrl picks one of three
 * shapes: a fixed login marker for an empty URL during login, a method name recovered from the
 * encrypted "parad" parameter of the passport API, or the URL with its query string removed. The
 * result is always URL-encoded. sendApiErrorStat does the whole sequence on a new thread, so the
 * caller returns at once.
 */
package com.qihoo.gamecenter.sdk.social.plugin.utils;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.ContentDecryptor;
import com.qihoo.gamecenter.sdk.common.utils.CryptoUtils;
import com.qihoo.gamecenter.sdk.common.util.HashUtil;
import com.qihoo.gamecenter.sdk.common.util.SystemUtils;
import com.qihoo.gamecenter.sdk.login.plugin.net.HttpUtil;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class SocialStatUtils {
	/**
	 * Removes the fixed passport prefix, finds the "parad" value, decodes it, decrypts it with
	 * ContentDecryptor's key, and reads "method" from the decrypted query text. It returns "" when
	 * any stage yields nothing. The caller must already have checked the prefix, because the
	 * substring assumes it is there.
	 */
	private static String extractParadApi(String url) {
		String res = "";
		url = url.substring("https://passport.sdk.example/api.php?".length());
		if (!TextUtils.isEmpty(url)) {
			String param = getQueryParam(url, "parad");
			if (!TextUtils.isEmpty(param)) {
				param = CryptoUtils.decode(param);
				param = CryptoUtils.decrypt(param, ContentDecryptor.getKey());
				res = getQueryParam(param, "method");
			}
		}
		return res;
	}

	/**
	 * Scans "&"-separated pairs in order, and the first matching name wins. For example,
	 * ("x=1&method=foo", "method") gives "foo". A pair such as "a=" splits into one part and is
	 * skipped. A pair such as "a=b=c" yields only "b". It returns "" when nothing matches.
	 */
	private static String getQueryParam(final String url, final String param) {
		String res = "";
		for (String item : url.split("&")) {
			if (TextUtils.isEmpty(item)) {
				continue;
			}
			String[] paramValuePair = item.split("=");
			if (paramValuePair == null || paramValuePair.length < 2) {
				continue;
			}
			if (paramValuePair[0].equals(param)) {
				res = paramValuePair[1];
				break;
			}
		}
		return res;
	}

	public static String extractApiFromUrl(String url, boolean loginType) {
		PluginLog.debug("Plugin.SocialStatUtils", "extractApiFromUrl Entry! url = ", url);
		// During login, an empty URL is reported under a fixed marker instead of an address.
		if (TextUtils.isEmpty(url) && loginType) {
			url = "zhushouservicelogin";
		} else if (url == null) {
			url = "";
		} else if (url.startsWith("https://passport.sdk.example/api.php?")) {
			String paramApi = extractParadApi(url);
			// If no method was recovered, url stays the full passport URL, query included.
			if (!TextUtils.isEmpty(paramApi)) {
				url = "http://login.sdk.example/intf.php?method=" + paramApi;
				if (loginType) {
					url += "&type=zhushouservicelogin";
				}
			}
		} else {
			int paramPos = url.indexOf("?");
			// The check is > 0, so a URL with no "?" or one that starts with "?" is kept whole.
			if (paramPos > 0) {
				url = url.substring(0, paramPos);
			}
		}
		PluginLog.debug("Plugin.SocialStatUtils", "extract res = ", url);
		try {
			// Encoding lets the value sit inside one query parameter of the report URL. If it
			// throws, the unencoded string is returned.
			url = URLEncoder.encode(url, "UTF-8");
		} catch (Exception e) {
		}
		return url;
	}


	public static void sendApiErrorStat(final Context context,
			final String errcode, final String url, final String content, final boolean loginType) {
		PluginLog.debug("Plugin.SocialStatUtils", "sendApiErrorStat entry! errcode = ", errcode,
				" url = ", url, " content = ", content);
		// Each call starts its own thread. The parameters are final so that the Runnable can
		// capture them.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String sdkver = CommonUtils.getSdkVersion();
				String appid = SystemUtils.getAppId(context);
				// The report carries a hash of the device id, not the raw id.
				String mid = HashUtil.hash(CommonUtils.getDeviceId(context));
				long t = System.currentTimeMillis();
				String api = extractApiFromUrl(url, loginType);
				String reportUrl = "http://gc.sdk.example/gamecenter/failedreport?"
						+ "sdkver=" + sdkver + "&" + "appid=" + appid + "&"
						+ "errcode=" + errcode + "&" + "api=" + api + "&"
						+ "mid=" + mid + "&" + "t=" + String.valueOf(t);
				PluginLog.debug("Plugin.SocialStatUtils", "url = ", reportUrl);

				// The response body travels in the POST body under "content", and a null content
				// is sent as "".
				ArrayList<NameValuePair> paramList = new ArrayList<NameValuePair>();
				paramList.add(new SimpleNameValuePair("content", null
						== content ? "" : content));
				// The server reply is only logged. Nothing is retried.
				String res = HttpUtil.post(context, paramList, reportUrl);

				PluginLog.debug("Plugin.SocialStatUtils", "res = ", res);
			}
		}).start();
	}

	/**
	 * Minimal NameValuePair that holds a fixed name and value for the form list.
	 */
	private static class SimpleNameValuePair implements NameValuePair {
		private String name = null;
		private String value = null;

		SimpleNameValuePair(String name, String value) {
			this.name = name;
			this.value = value;
		}

		@Override
		public String getName() {
			return this.name;
		}

		@Override
		public String getValue() {
			return this.value;
		}
	}
}
