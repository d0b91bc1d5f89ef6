package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.InputType;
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
import com.zentero.qcoinpay.utils.ResultBroadcaster;
import com.zentero.qcoinpay.utils.ToastUtil2;

import org.json.JSONObject;

/**
 * The set-password page of a set-password flow (extras "mobile", "model"): the bound mobile, masked,
 * the new phone password twice and a confirm button. Once the server sets it, the flow's caller gets
 * set_state 300 and the flow ends; a refusal (500), a network failure (1900) or the back key (1500)
 * ends the flow with that error.
 */
public class SetPasswordAct implements ActView {

    private final QcoinActivity container;
    private SetMPProcessModel model;
    private EditText password;
    private EditText repeat;

    public SetPasswordAct(QcoinActivity container) {
        this.container = container;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        model = (SetMPProcessModel) container.getIntent().getSerializableExtra("model");
        String mobile = container.getIntent().getStringExtra("mobile");
        LinearLayout page = new LinearLayout(container);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(container);
        title.setText(StringRes.get(StringRes.Key.mobile_pwd));
        page.addView(title);
        TextView mobileView = new TextView(container);
        mobileView.setText(mobile == null ? "" : mobile.replaceAll("^(\\d{3})\\d{4}(\\d{4})$", "$1****$2"));
        page.addView(mobileView);
        password = new EditText(container);
        password.setHint(StringRes.get(StringRes.Key.input_mobile_pwd));
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        page.addView(password);
        repeat = new EditText(container);
        repeat.setHint(StringRes.get(StringRes.Key.repeat_mobile_pwd));
        repeat.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        page.addView(repeat);
        Button confirm = new Button(container);
        confirm.setText(StringRes.get(StringRes.Key.confirm));
        confirm.setOnClickListener(v -> setPassword());
        page.addView(confirm);
        container.setContentView(page);
    }

    private void setPassword() {
        String text = password.getText().toString();
        if (text.isEmpty()) {
            ToastUtil2.show(container, StringRes.get(StringRes.Key.input_mobile_pwd));
            return;
        }
        if (!text.equals(repeat.getText().toString())) {
            ToastUtil2.show(container, StringRes.get(StringRes.Key.mobile_pwd_differ));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("password", text);
        new PayRequester(container).post("https://pay.example/YaMobi/setPhonePwd", params, new QcoinBaseResponseHandler() {
            @Override
            public void onSuccessed(JSONObject record) {
                ResultBroadcaster.sendBindMobileSucc(container, model.caller);
                RootActivity.finishByStartTag(model.startTag);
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
        ResultBroadcaster.sendSetPwdError(container, error, errorCode, model.caller);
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
