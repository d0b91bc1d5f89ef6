package com.qihoo.gamecenter.sdk.support.systemmessage;

import android.content.Context;

/**
 * The system-message notices of the app; function 2057 turns them off. The SDK shows no notices
 * outside the message screen (2059), so there is nothing to turn off.
 */
public class SystemMessageManager {

    private static SystemMessageManager instance;

    public static synchronized SystemMessageManager getInstance(Context context) {
        if (instance == null) {
            instance = new SystemMessageManager();
        }
        return instance;
    }

    public void setEnabled(boolean enabled) {
    }
}
