package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * A task with nothing to fetch: it answers its callback once with an empty result.
 */
public class SimpleTask implements ActionRegistry.Action {

    @Override
    public void run(Context context, Intent intent, IDispatcherCallback callback) {
        if (callback != null) {
            callback.onFinished("{\"errno\":0,\"errmsg\":\"ok\",\"data\":{}}");
        }
    }
}
