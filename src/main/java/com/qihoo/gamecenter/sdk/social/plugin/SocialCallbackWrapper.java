/*
 * Wraps a dispatcher callback so that results for function codes 257 and 258 go through
 * LoginResultProcessor first, when the stored target is a Context. The result, changed or not, is
 * then passed on to the wrapped callback.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.social.plugin.bridge.LoginResultProcessor;

public class SocialCallbackWrapper implements IDispatcherCallback {
    private Object target;
    private Intent intent;
    private int functionCode;
    private IDispatcherCallback callback;

    public SocialCallbackWrapper(Object target, Intent intent, int functionCode, IDispatcherCallback callback) {
        this.target = target;
        this.intent = intent;
        this.functionCode = functionCode;
        this.callback = callback;
    }

    @Override
    public void onFinished(String data) {
        // Login results (function codes 257 and 258) are post-processed before being handed on
        if (257 == this.functionCode || 258 == this.functionCode) {
            // Processing needs a Context, so any other target, null included, lets the login
            // result pass through unchanged.
            if (this.target instanceof Context) {
                data = LoginResultProcessor.process((Context) this.target, data);
            }
        }
        // When no callback was wrapped, the result is dropped without error.
        if (this.callback != null) {
            this.callback.onFinished(data);
        }
    }
}
