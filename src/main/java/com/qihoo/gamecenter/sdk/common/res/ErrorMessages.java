/*
 * Maps error keys to fixed Chinese texts; any key other than retry_for_recharge_order gets the
 * order-number failure text.
 */
package com.qihoo.gamecenter.sdk.common.res;

/**
 * The pay pieces' error texts, by key.
 */
public class ErrorMessages {

    public enum ErrorMessageKey {
        retry_for_recharge_order, order_num_achieve_fail
    }

    public enum MessageKey {
        order_num_achieve_fail
    }

    public static String getString(ErrorMessageKey key) {
        return key == ErrorMessageKey.retry_for_recharge_order ? "充值失败，请重试" : "获取订单号失败";
    }

    public static String get(ErrorMessageKey key) {
        return getString(key);
    }

    public static String getMessage(MessageKey key) {
        // Goes by the constant's name, so each MessageKey needs an ErrorMessageKey of the same
        // name, or valueOf throws IllegalArgumentException.
        return getString(ErrorMessageKey.valueOf(key.name()));
    }
}
