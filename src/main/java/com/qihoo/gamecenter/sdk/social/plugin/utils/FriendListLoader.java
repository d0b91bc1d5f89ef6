package com.qihoo.gamecenter.sdk.social.plugin.utils;

import android.content.Context;

import com.qihoo.gamecenter.sdk.login.plugin.util.HttpResult;
import com.qihoo.gamecenter.sdk.social.plugin.util.RequestRunner;

/**
 * RequestRunner for requests that give text, as the rank data tasks use it.
 */
public class FriendListLoader {

    public interface Source {
        String load();
    }

    public static String fetch(Context context, final Source source) {
        return RequestRunner.run(context, new RequestRunner.Request() {
            @Override
            public HttpResult execute() {
                return new HttpResult(source.load());
            }
        }).rawBody;
    }
}
