package com.qihoo.gamecenter.sdk.common.http;

import org.json.JSONObject;

/**
 * Answer of an asynchronous request, on the main thread: code 0 with the server's reply, or the
 * failure code and message of the request with no data.
 */
public interface HttpCallback {
    void onResult(int code, String msg, JSONObject data);
}
