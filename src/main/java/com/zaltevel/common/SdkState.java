/*
 * Holds process-wide SDK state: context, game and SDK info, and the update and WeChat listeners
 * set by HTOutListenerBridge. It also provides a time-based throttle.
 */
package com.zaltevel.common;

import android.content.Context;

import com.zaltevel.listener.HTAppUpdateListener;
import com.zaltevel.listener.HTWeiXinListener;
import com.zaltevel.model.HTGameInfo;
import com.zaltevel.model.HTSDKInfo;

public class SdkState {

    private static SdkState instance = null;

    public Context mContext = null;
    public HTGameInfo gameInfo = null;
    public HTSDKInfo sdkInfo = null;

    public HTAppUpdateListener appUpdateListener = null;
    public HTWeiXinListener weiXinListener = null;

    public static SdkState getInstance() {
        if (instance == null) {
            instance = new SdkState();
        }
        return instance;
    }

    private final int intervalMs = 2000;
    private long lastCallTime = 0;
    public enum ThrottledMethod {
        Login
    }

    /**
     * Grants a call only if more than intervalMs has passed since the last granted call. Refused
     * calls do not move lastCallTime. Example: granted at 10000, refused at 11500 (1500 <= 2000),
     * granted at 12001. Because lastCallTime starts at 0, the first call is always granted.
     */
    public boolean tryAcquire(ThrottledMethod throttledMethod) {
        long currentTime = System.currentTimeMillis();
        int interval = 0;
        long lastTimeOfThisMethod = 0;
        switch(throttledMethod) {
            case Login:
                interval = intervalMs;
                lastTimeOfThisMethod = lastCallTime;
                break;
        }
        // Uses <=, so a call exactly 2000 ms later is still refused.
        if (currentTime - lastTimeOfThisMethod <= interval) {
            return false;
        }
        switch(throttledMethod) {
            case Login:
                lastCallTime = currentTime;
                break;
        }
        return true;
    }
}
