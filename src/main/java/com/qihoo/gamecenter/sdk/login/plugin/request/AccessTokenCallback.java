package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.content.Context;

/**
 * Receives the access-token reply: HttpExecutor's envelope, whose content holds access_token.
 */
public interface AccessTokenCallback {
    void onResult(String response, Context context);
}
