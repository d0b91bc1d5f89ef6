/*
 * Stand-in for the QuickSDK channel SDK's Payment: there is no channel billing here, so every
 * payment answers unpaid through PayNotifier.onFailed with the game's order id.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/** The channel SDK's payment call. */
public class Payment {

    private static final Payment INSTANCE = new Payment();

    public static Payment getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo roleInfo) {
        QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), "未支付：渠道支付不可用", "");
    }
}
