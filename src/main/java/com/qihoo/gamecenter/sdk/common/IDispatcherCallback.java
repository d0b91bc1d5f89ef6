package com.qihoo.gamecenter.sdk.common;

/**
 * Answer of a function call: the JSON text the called function sends back to its caller.
 */
public interface IDispatcherCallback {
    void onFinished(String data);
}
