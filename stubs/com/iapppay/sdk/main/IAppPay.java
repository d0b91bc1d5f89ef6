/* Stand-in for the iapppay SDK: no pay app here, so every payment answers cancelled (code 2, no signature) on the main thread. */
package com.iapppay.sdk.main;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {

    private static final int PAY_CANCEL = 2;

    public static void startPay(Activity activity, String params, final IPayResultCallback callback, int payType) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(PAY_CANCEL, null, "支付取消");
            }
        });
    }
}
