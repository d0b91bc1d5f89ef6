package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.content.Context;

/**
 * Whether the app's system-message notices are on; function 2057 turns them off.
 */
public class SystemMessageManager {

    private static SystemMessageManager instance;

    private boolean enabled = true;

    public static synchronized SystemMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new SystemMessageManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
