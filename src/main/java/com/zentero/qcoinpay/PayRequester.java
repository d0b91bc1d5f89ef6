package com.zentero.qcoinpay;

import android.content.Context;

import com.zentero.framework.http.RequestManager;
import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.account.AccountInfo;

import java.util.Map;

/**
 * Sends the coin-pay pages' requests to the coin-pay server: a form POST that also carries the
 * account (qid), answered through a QcoinBaseResponseHandler on the main looper.
 */
public class PayRequester {

    private final Context context;

    public PayRequester(Context context) {
        this.context = context;
    }

    public void post(String url, RequestParams params, QcoinBaseResponseHandler handler) {
        postWithHeaders(url, null, params, handler);
    }

    public void postWithHeaders(String url, Map<String, String> headers, RequestParams params,
            QcoinBaseResponseHandler handler) {
        params.put("qid", AccountInfo.qid);
        RequestManager.post(context, url, headers, params, handler);
    }
}
