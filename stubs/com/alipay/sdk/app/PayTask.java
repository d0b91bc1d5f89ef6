/* Stand-in for the Alipay SDK's PayTask: no Alipay here, so every payment answers unpaid (status 6001, cancelled by the user). */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Blocks like the real call would; answers "resultStatus={6001};memo={...};result={}". */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户中途取消支付操作};result={}";
    }
}
