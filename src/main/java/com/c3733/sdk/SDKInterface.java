package com.c3733.sdk;

import android.app.Activity;

import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;

/**
 * The API of the SDK core that DexLoader loads at run time; GameSDK forwards the game's calls to it.
 */
public interface SDKInterface {

    void init();

    void onInitComplete();

    void login(Activity activity, OnLoginListener listener);

    void logout();

    void pay(Activity activity, PayParams params, OnPaymentListener listener);

    void exit(Activity activity, OnExitListener listener);

    void submitRoleInfo(RoleInfo roleInfo);

    Object extend(String extendId, Object... parameters);
}
