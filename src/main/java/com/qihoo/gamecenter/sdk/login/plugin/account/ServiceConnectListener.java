package com.qihoo.gamecenter.sdk.login.plugin.account;

/**
 * Hears whether the helper app's account service was bound.
 */
public interface ServiceConnectListener {
    void onConnected(boolean bound);

    void onDisconnected();
}
