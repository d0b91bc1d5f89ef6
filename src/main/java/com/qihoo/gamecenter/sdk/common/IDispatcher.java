package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * Routes a function code: execute runs a task without a screen, startOutSDK turns the container
 * activity into the function's screen.
 */
public interface IDispatcher {
    void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback);

    void startOutSDK(ActivityContainer target, int functionCode, Intent intent);
}
