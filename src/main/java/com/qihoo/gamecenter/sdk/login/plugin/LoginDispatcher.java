package com.qihoo.gamecenter.sdk.login.plugin;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.config.CookieConfig;
import com.qihoo.gamecenter.sdk.login.plugin.layer.LoginLayer;

/**
 * Routes the login function codes: 257 login, 258 switch account, 260 login for a result and 268
 * the SDK's own login screen all open LoginLayer. Login has no screenless tasks.
 */
public class LoginDispatcher implements IDispatcher {

    @Override
    public void execute(Context context, int functionCode, Intent intent, IDispatcherCallback callback) {
        // no login function runs without a screen
    }

    /** Any other code installs no control, so the container closes. */
    @Override
    public void startOutSDK(ActivityContainer target, int functionCode, Intent intent) {
        if (functionCode == 257 || functionCode == 258 || functionCode == 260 || functionCode == 268) {
            CookieConfig.setLoginCalled(true);
            new LoginLayer().run(target, intent);
        }
    }
}
