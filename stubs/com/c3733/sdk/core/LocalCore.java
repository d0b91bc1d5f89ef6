/*
 * Stand-in for the downloaded c3733 SDK core (core.jar): init reports success by broadcast; it has
 * no account or billing service, so no login and no payment ever completes; exit hands the exit
 * back to the game; logout broadcasts "action.logout"; no extensions.
 */
package com.c3733.sdk.core;

import android.app.Activity;
import android.content.Intent;

import com.c3733.sdk.SDKInterface;
import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;
import com.c3733.sdk.utils.LightBroadcastManager;

/** The SDK core loaded by DexLoader. */
public class LocalCore implements SDKInterface {

    @Override
    public void init() {
        LightBroadcastManager.getInstance().sendBroadcast(new Intent("action.init.success"));
    }

    @Override
    public void onInitComplete() {
    }

    @Override
    public void login(Activity activity, OnLoginListener listener) {
        listener.loginError("登录未完成：没有可用的账号服务");
    }

    @Override
    public void logout() {
        LightBroadcastManager.getInstance().sendBroadcast(new Intent("action.logout"));
    }

    @Override
    public void pay(Activity activity, PayParams params, OnPaymentListener listener) {
        listener.payError("支付未完成：没有可用的支付服务");
    }

    @Override
    public void exit(Activity activity, OnExitListener listener) {
        listener.onExit();
    }

    @Override
    public void submitRoleInfo(RoleInfo roleInfo) {
    }

    @Override
    public Object extend(String extendId, Object... parameters) {
        return null;
    }
}
