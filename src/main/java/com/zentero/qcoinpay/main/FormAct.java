package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zentero.framework.http.RequestManager;
import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.PayRequester;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.utils.ResultBroadcaster;

import org.json.JSONObject;

/**
 * A form page of a set-password flow (extra "model") that posts to the pay centre: success tells
 * the flow's caller set_state 300 and ends the flow; a refusal (500), a network failure (1900) or
 * the back key (1500) ends the flow with that error.
 */
abstract class FormAct implements ActView {

    protected final QcoinActivity container;
    protected SetMPProcessModel model;

    FormAct(QcoinActivity container) {
        this.container = container;
    }

    /** Sends the flow's error broadcast. */
    protected abstract void sendError(ErrorModel error, int errorCode);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        model = (SetMPProcessModel) container.getIntent().getSerializableExtra("model");
    }

    /** Posts to the pay centre; done runs on success, a refusal or a network failure ends the flow. */
    protected void post(String url, RequestParams params, final Runnable done) {
        new PayRequester(container).post(url, params, new QcoinBaseResponseHandler() {
            @Override
            public void onSuccessed(JSONObject record) {
                done.run();
            }

            @Override
            public void onFailed(String pc_error_code, String uc_error_code, String error_msg) {
                endWithError(pc_error_code, uc_error_code, error_msg, 500);
            }

            @Override
            public void onNetWorkError(int pc_error_code, String error_msg) {
                endWithError(Integer.toString(pc_error_code), null, error_msg, 1900);
            }
        });
    }

    protected void endWithSuccess() {
        ResultBroadcaster.sendBindMobileSucc(container, model.caller);
        RootActivity.finishByStartTag(model.startTag);
    }

    private void endWithError(String pcErrorCode, String ucErrorCode, String errorMsg, int errorCode) {
        ErrorModel error = new ErrorModel();
        error.pcErrorCode = pcErrorCode;
        error.ucErrorCode = ucErrorCode;
        error.errorMsg = errorMsg;
        sendError(error, errorCode);
        RootActivity.finishByStartTag(model.startTag);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            RequestManager.cancelAll(container);
            endWithError("1300", null, StringRes.get(StringRes.Key.user_cancel_loading), 1500);
            return true;
        }
        return false;
    }
}
