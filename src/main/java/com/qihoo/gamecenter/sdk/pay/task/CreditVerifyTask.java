package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.http.RequestCallbacks.ResponseCallback;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Asks whether the signed-in account's credit card may pay large amounts; execute takes the app
 * key, the imsi and the reload flag ("1" makes the server reload the card state).
 */
public class CreditVerifyTask {

    /** The verify answer: error code, success, state code (0 verified, 11 pending, 22 refused) and text. */
    public static class CreditVerifyResult {
        private final int errorCode;
        private final boolean success;
        private final int stateCode;
        private final String description;

        CreditVerifyResult(JSONObject json) {
            errorCode = json.optInt("error_code");
            success = json.optBoolean("success");
            stateCode = json.optInt("state", -1);
            description = json.optString("description");
        }

        public int getErrorCode() {
            return errorCode;
        }

        public boolean isSuccess() {
            return success;
        }

        public int getStateCode() {
            return stateCode;
        }

        public String getDescription() {
            return description;
        }
    }

    private final Context context;
    private final ResponseCallback callback;

    public CreditVerifyTask(Context context, ResponseCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void execute(String... args) {
        ArrayList<NameValuePair> params = PayRequest.ofAccount();
        params.add(new BasicNameValuePair("app_key", args[0]));
        params.add(new BasicNameValuePair("imsi", args[1]));
        params.add(new BasicNameValuePair("reload", args[2]));
        PayRequest.post(context, "credit_verify", params, new HttpCallback() {
            @Override
            public void onResult(int code, String msg, JSONObject data) {
                callback.onResponse(code, msg, data == null ? null : new CreditVerifyResult(data));
            }
        });
    }
}
