package com.zentero.qcoinpay;

import com.zentero.framework.http.RequestManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a coin-pay server reply {"result_code":"0","result_msg":"","uc_error_code":"","record":{...}}:
 * result_code "0" gives onSuccessed(record); another code gives onFailed; no reply, an HTTP error
 * or a body that is not JSON gives onNetWorkError. Called on the main looper.
 */
public abstract class QcoinBaseResponseHandler implements RequestManager.Callback {

    public abstract void onSuccessed(JSONObject record);

    public abstract void onFailed(String pc_error_code, String uc_error_code, String error_msg);

    public abstract void onNetWorkError(int pc_error_code, String error_msg);

    @Override
    public final void onResponse(int status, String body) {
        if (status != 200) {
            onNetWorkError(status, body);
            return;
        }
        JSONObject reply;
        try {
            reply = new JSONObject(body);
        } catch (JSONException e) {
            onNetWorkError(status, e.getMessage());
            return;
        }
        String code = reply.optString("result_code");
        if ("0".equals(code)) {
            JSONObject record = reply.optJSONObject("record");
            onSuccessed(record != null ? record : new JSONObject());
        } else {
            onFailed(code, reply.optString("uc_error_code"), reply.optString("result_msg"));
        }
    }
}
