package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.content.Intent;

import com.zentero.qcoinpay.json.models.ErrorModel;

/**
 * The result broadcasts of the set-password and bind-mobile flows ("set_state": 300 done, else
 * the error code, with "pc_error_code", "uc_error_code", "error_msg") and of the order flow
 * ("create_order_state": 1200 failed, with the same error keys).
 */
public final class ResultBroadcaster {

    private static final int STATE_SET_OK = 300;
    private static final int STATE_CREATE_ORDER_FAILED = 1200;

    private ResultBroadcaster() {
    }

    public static void sendBindMobileSucc(Context context, String caller) {
        GoodBroadcaster.send(context, new Intent().putExtra("set_state", STATE_SET_OK), caller);
    }

    public static void sendSetPwdError(Context context, ErrorModel error, int errorCode, String caller) {
        GoodBroadcaster.send(context, withError(error).putExtra("set_state", errorCode), caller);
    }

    public static void sendBindMobileError(Context context, ErrorModel error, int errorCode, String caller) {
        sendSetPwdError(context, error, errorCode, caller);
    }

    public static void sendCreateOrderError(Context context, ErrorModel error, String caller) {
        GoodBroadcaster.send(context, withError(error).putExtra("create_order_state", STATE_CREATE_ORDER_FAILED), caller);
    }

    private static Intent withError(ErrorModel error) {
        return new Intent().putExtra("pc_error_code", error.pcErrorCode)
                .putExtra("uc_error_code", error.ucErrorCode)
                .putExtra("error_msg", error.errorMsg);
    }
}
