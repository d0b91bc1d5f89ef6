package com.qihoo.gamecenter.sdk.login.plugin.coolcloud;

/**
 * The outcome of CoolCloudLoginManager.checkQikuToken: valid or not, or the check failed.
 */
public interface QikuTokenCallback {
    void onChecked(boolean valid);

    void onFailed(int code, String message);
}
