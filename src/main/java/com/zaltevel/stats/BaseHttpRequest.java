package com.zaltevel.stats;

import android.os.Handler;
import android.os.Looper;

import com.zaltevel.channel.ChannelManager;
import com.zaltevel.common.CommonUtil;
import com.zaltevel.common.SdkState;
import com.zaltevel.listener.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

/** HTTP GET to the game's server on a background thread; the one HTTP point of the proxy SDK. */
public class BaseHttpRequest {

    /** The request parameters: a copy of the given map (null gives an empty map). */
    protected Map<String, String> buildParams(Map<String, String> parsMap) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (parsMap != null) {
            params.putAll(parsMap);
        }
        return params;
    }

    /** The game server's URL for key: base/<shortName>/<key>/<channelId>?<the params, URL-encoded>. */
    protected String gameServerUrl(String key, Map<String, String> parsMap) {
        return "http://smi.gamestudio.example/" + SdkState.getInstance().gameInfo.shortName + "/" + key + "/"
                + ChannelManager.getInstance().getChannelId() + "?" + CommonUtil.buildQuery(buildParams(parsMap), true);
    }

    /**
     * GETs url off the calling thread; on the main looper, a 2xx body goes to onSuccess, anything else
     * to onFailure.
     */
    protected void sendRequest(String url, final ResponseListener listener) {
        String base = System.getProperty("server.base");
        if (base != null) {
            url = base + url.substring(url.indexOf('/', url.indexOf("//") + 2));
        }
        final String requestUrl = url;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                IOException failure = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(requestUrl).openConnection();
                    int status = connection.getResponseCode();
                    if (status / 100 != 2) {
                        throw new IOException("HTTP " + status + " " + requestUrl);
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    body = out.toString("UTF-8");
                } catch (IOException e) {
                    failure = e;
                }
                final String reply = body;
                final IOException error = failure;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            listener.onFailure(error);
                        } else {
                            listener.onSuccess(reply);
                        }
                    }
                });
            }
        }).start();
    }
}
