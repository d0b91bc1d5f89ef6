package com.qihoo.gamecenter.sdk.pay;

/**
 * How a pay helper reports to the pay screen: progress, the end of the order request and the
 * pay result with its status.
 */
public class PayCallbacks {

    public enum PayStatus {
        SUCCESS, FAILURE, ONGOING, LOCERROR, ORDER_FAILURE, TOKEN_INVALID, QT_INVALID
    }

    public interface PayCallback {
        void onProgress(boolean show, String msg);

        void onRequestFinished(boolean finished, String msg);

        /** The result of Alipay and WeChat pay. */
        void onResult(PayStatus status, String orderId, String msg);

        /** The result of platform-coin pay. */
        void onPayResult(PayStatus status, String orderId, String msg);
    }
}
