/*
 * Receives the broadcast actions that GameSDK.init registers and acts on them by writing GameSDK's
 * package-private fields and calling its methods. It marks init as done and notifies the core and
 * the init listener, replays a login stored while the core was missing, passes on failure messages
 * and logout notices, and starts loadCore once an update has finished.
 */
package com.c3733.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.c3733.sdk.utils.SDKUtil;

/**
 * GameSDK的SDK事件接收处理类
 */
final class SdkEventReceiver extends BroadcastReceiver {

    /**
     * GameSDK类的实例对象，用于回调
     */
    private GameSDK sdk;

    /**
     * 构造器，用于初始化部分私有变量数据
     * @param gameSDK 对应的GameSDK对象
     */
    SdkEventReceiver(GameSDK gameSDK){
        super();
        // GameSDK builds this receiver in a field initializer with its own instance, so every
        // callback works on that one shared GameSDK.
        sdk = gameSDK;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Order on success: set initialized, call core.onInitComplete (its exceptions are only
        // printed), call initSuccess, then replay the pending login and clear the flag.
        if ("action.init.success".equals(action)) {
            // SDK动态库初始化成功
            sdk.initialized = true;

            // 回调初始化成功
            if(sdk.core != null){
                try {
                    sdk.core.onInitComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (sdk.initListener != null) {
                sdk.initListener.initSuccess();
            }

            // 如果是延迟登陆，在初始化完成后，自动触发登陆
            if (sdk.loginPending) {
                // The cast holds because init and login only ever store an Activity in
                // activityContext.
                sdk.login((Activity) sdk.activityContext, sdk.loginListener);
                sdk.loginPending = false;
            }

        } else if ("action.init.failure".equals(action)) {
            // SDK动态库初始化失败
            Bundle bundle = intent.getExtras();
            // The failure text is taken from the broadcast extras by SDKUtil and logged before it
            // goes to the init listener.
            String msg = SDKUtil.getInitFailureMessage(bundle);
            Log.i("3733", "init failure:" + msg);
            if (sdk.initListener != null) {
                sdk.initListener.initFailure(msg);
            }

        } else if ("action.logout".equals(action)) {
            // 登出
            if (sdk.logoutListener != null) {
                sdk.logoutListener.onLogout();
            }

        } else if ("action.update.done".equals(action)) {
            // SDK更新完成后，加载core.jar动态库对象
            sdk.loadCore();
        }
    }
}
