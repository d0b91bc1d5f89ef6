package com.qihoo.gamecenter.sdk.suspend.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The float window's settings: the host package and the foreground tracking (a PollingTimer) that
 * runs from init until clear or destroy.
 */
public class FloatConfig {

    private static final String[] SDK_PACKAGES = {"com.qihoo.gamecenter.sdk.", "com.zentero.qcoinpay.",
            "com.alipay.sdk.", "com.iapppay.", "com.junnet.heepay.", "com.coolcloud.uac."};

    private static final FloatConfig instance = new FloatConfig();

    private String hostPackage;
    private String newMessagePackage;
    private PollingTimer pollingTimer;

    public static FloatConfig getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        hostPackage = context.getPackageName();
        if (pollingTimer == null) {
            pollingTimer = new PollingTimer(context, new Handler(Looper.getMainLooper()));
            pollingTimer.start();
            pollingTimer.addListener(new StateListener() {
                @Override
                public void onStateChanged(String state) {
                    SuspendManager.lastPackageName = state;
                }
            });
        }
    }

    public synchronized String getHostPackage() {
        return hostPackage;
    }

    /** The package with a new message; its red dots are kept in FloatPrefs. */
    public void notifyNewMessage(String packageName) {
        newMessagePackage = packageName;
    }

    /** True for the screens of the SDK and of the pay SDKs it starts. */
    public boolean isSdkActivity(String className) {
        for (String prefix : SDK_PACKAGES) {
            if (className != null && className.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void clear() {
        hostPackage = null;
        newMessagePackage = null;
        destroy();
    }

    public synchronized void destroy() {
        if (pollingTimer != null) {
            pollingTimer.stop();
            pollingTimer = null;
        }
    }
}
