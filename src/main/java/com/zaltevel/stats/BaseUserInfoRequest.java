/*
 * Sends one user-info request per call and turns each outcome into a single handleUserInfo call:
 * the reply's data object when errno is 0, otherwise null after logging. Subclasses implement
 * handleUserInfo and read the listener and token saved on the instance, and a later call
 * overwrites both.
 */
package com.zaltevel.stats;

import com.zaltevel.common.JsonHelper;
import com.zaltevel.common.MapHelper;
import com.zaltevel.common.SdkLog;
import com.zaltevel.listener.ResponseListener;
import com.zaltevel.listener.UserInfoListener;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the game's server for the user behind a channel token (GET base/<shortName>/user/<channelId>?token=..).
 * The reply's data object (errno 0) goes to handleUserInfo; any failure hands it null.
 */
public abstract class BaseUserInfoRequest extends BaseHttpRequest {

    protected UserInfoListener userInfoListener;
    /** The token the running request is for. */
    protected String requestTag;

    public void requestUserInfo(Map<String, String> parsMap, UserInfoListener listener) {
        userInfoListener = listener;
        // Taken from the same map that builds the request URL, and saved before sending.
        requestTag = MapHelper.getString(parsMap, "token");
        sendRequest(gameServerUrl("user", parsMap), new ResponseListener() {
            @Override
            public void onSuccess(String response) {
                JSONObject data = null;
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // A reply without errno reads as -1, so it counts as a failure, as does any
                    // non-zero code.
                    if (JsonHelper.getInt(responseObject, "errno", -1) == 0) {
                        data = JsonHelper.getJSONObject(responseObject, "data");
                    } else {
                        SdkLog.error("用户信息请求失败，error=" + JsonHelper.getString(responseObject, "errmsg"));
                    }
                } catch (JSONException e) {
                    SdkLog.error("用户信息解析失败，error=" + e);
                }
                // This runs after the try, so a parse error and a server error both end here with
                // data still null.
                handleUserInfo(data);
            }

            @Override
            public void onFailure(Throwable e) {
                SdkLog.error("用户信息请求失败，error=" + e);
                // A network failure reaches the subclass the same way as a bad reply, as a null
                // argument.
                handleUserInfo(null);
            }
        });
    }

    protected abstract void handleUserInfo(JSONObject sdkJSONObject);
}
