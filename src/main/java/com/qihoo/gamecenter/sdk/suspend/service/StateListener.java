package com.qihoo.gamecenter.sdk.suspend.service;

/**
 * Told on the handler's thread when the polled foreground state changes.
 */
public interface StateListener {

    void onStateChanged(String state);
}
