/*
 * Stand-in for the QuickSDK channel SDK's Sdk: init always succeeds (no channel server to ask);
 * exit reports a failure because the channel has no exit dialog, and never ends the game itself.
 */
package com.quicksdk;

import android.app.Activity;

/** The channel SDK's init and exit calls. */
public class Sdk {

    private static final Sdk INSTANCE = new Sdk();

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String productCode, String productKey) {
        QuickSDK.getInstance().getInitNotifier().onSuccess();
    }

    public void exit(Activity activity) {
        QuickSDK.getInstance().getExitNotifier().onFailed("渠道没有退出框", "");
    }
}
