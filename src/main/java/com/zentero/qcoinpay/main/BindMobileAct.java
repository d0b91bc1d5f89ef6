package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.zentero.qcoinpay.utils.PageNavigator;
import com.zentero.qcoinpay.utils.ResultBroadcaster;
import com.zentero.qcoinpay.utils.ToastUtil2;

import org.json.JSONObject;

/**
 * The bind-mobile page of a set-password flow (extras "model", "if_set_password",
 * "bind_mobile_label" as title, "bind_mobile_sms_label"): a mobile, a get-code button, the SMS code
 * and a confirm button. Once bound, the flow goes on to the set-password page, or (no password to
 * set) the flow's caller gets set_state 300 and the flow ends; a refusal (500), a network failure
 * (1900) or the back key (1500) ends the flow with that error.
 */
public class BindMobileAct implements ActView {

    private final QcoinActivity container;
    private SetMPProcessModel model;
    private EditText mobile;
    private EditText smsCode;

    public BindMobileAct(QcoinActivity container) {
        this.container = container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        model = (SetMPProcessModel) container.getIntent().getSerializableExtra("model");
        String label = container.getIntent().getStringExtra("bind_mobile_label");
        LinearLayout page = new LinearLayout(container);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(container);
        title.setText(label == null ? StringRes.get(StringRes.Key.bind_mobile) : label);
        page.addView(title);
        mobile = new EditText(container);
        mobile.setHint(StringRes.get(StringRes.Key.input_mobile));
        page.addView(mobile);
        Button getCode = new Button(container);
        getCode.setText(StringRes.get(StringRes.Key.get_sms_code));
        getCode.setOnClickListener(v -> sendCode());
        page.addView(getCode);
        TextView smsLabel = new TextView(container);
        smsLabel.setText(container.getIntent().getStringExtra("bind_mobile_sms_label"));
        page.addView(smsLabel);
        smsCode = new EditText(container);
        smsCode.setHint(StringRes.get(StringRes.Key.input_sms_code));
        page.addView(smsCode);
        Button confirm = new Button(container);
        confirm.setText(StringRes.get(StringRes.Key.confirm));
        confirm.setOnClickListener(v -> bind());
        page.addView(confirm);
        container.setContentView(page);
    }

    /** The typed mobile, or null (with a toast) when it is empty or malformed. */
    private String checkedMobile() {
        String text = mobile.getText().toString();
        if (!text.matches("1\\d{10}")) {
            ToastUtil2.show(container, StringRes.get(StringRes.Key.mobile_invalid));
            return null;
        }
        return text;
    }

    private void sendCode() {
        String text = checkedMobile();
        if (text != null) {
            RequestParams params = new RequestParams();
            params.put("mobile", text);
            post("https://pay.example/YaMobi/sendBindSms", params, () -> { });
        }
    }

    private void bind() {
        final String text = checkedMobile();
        if (text == null) {
            return;
        }
        if (smsCode.getText().toString().isEmpty()) {
            ToastUtil2.show(container, StringRes.get(StringRes.Key.input_sms_code));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("mobile", text);
        params.put("sms_code", smsCode.getText().toString());
        post("https://pay.example/YaMobi/bindMobile", params, () -> {
            if (container.getIntent().getBooleanExtra("if_set_password", true)) {
                PageNavigator.gotoSetPassword(container, text, model);
            } else {
                ResultBroadcaster.sendBindMobileSucc(container, model.caller);
                RootActivity.finishByStartTag(model.startTag);
            }
        });
    }

    /** Posts to the pay centre; done runs on success, a refusal or a network failure ends the flow. */
    private void post(String url, RequestParams params, final Runnable done) {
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

    private void endWithError(String pcErrorCode, String ucErrorCode, String errorMsg, int errorCode) {
        ErrorModel error = new ErrorModel();
        error.pcErrorCode = pcErrorCode;
        error.ucErrorCode = ucErrorCode;
        error.errorMsg = errorMsg;
        ResultBroadcaster.sendBindMobileError(container, error, errorCode, model.caller);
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
