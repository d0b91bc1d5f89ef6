/*
 * Builds its form in code. Both buttons first validate the mobile, and any failed validation only
 * shows a toast. Each request goes through FormAct.post, which ends the flow when the server
 * refuses or the network fails. On a successful bind, the flow either moves to the set-password
 * page with the same model or ends with success. sendError is FormAct's hook for sending the
 * flow's error to its caller.
 */
package com.zentero.qcoinpay.main;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.utils.PageNavigator;
import com.zentero.qcoinpay.utils.ResultBroadcaster;
import com.zentero.qcoinpay.utils.ToastUtil2;

/**
 * The bind-mobile page of a set-password flow (extras "model", "if_set_password",
 * "bind_mobile_label" as title, "bind_mobile_sms_label"): a mobile, a get-code button, the SMS code
 * and a confirm button. Once bound, the flow goes on to the set-password page, or (no password to
 * set) ends with success.
 */
public class BindMobileAct extends FormAct {

    private EditText mobile;
    private EditText smsCode;

    public BindMobileAct(QcoinActivity container) {
        super(container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String label = container.getIntent().getStringExtra("bind_mobile_label");
        LinearLayout page = new LinearLayout(container);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(container);
        // Without the extra, the default bind-mobile text is used.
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
        // The page replaces any content the activity already had.
        container.setContentView(page);
    }

    /** The typed mobile, or null (with a toast) when it is empty or malformed. */
    private String checkedMobile() {
        String text = mobile.getText().toString();
        // matches needs the whole text to match, so only "1" followed by exactly ten digits (11
        // characters) passes. An empty string or a 10-digit number is rejected.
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
            // On success nothing else happens, since the user still has to type the code. A
            // refusal or network failure still ends the flow through FormAct.post.
            post("https://pay.example/YaMobi/sendBindSms", params, () -> { });
        }
    }

    private void bind() {
        // The checked mobile is kept final so the success lambda can pass it to the set-password
        // page.
        final String text = checkedMobile();
        if (text == null) {
            return;
        }
        // The code is only checked for being non-empty, and its format is left to the server.
        if (smsCode.getText().toString().isEmpty()) {
            ToastUtil2.show(container, StringRes.get(StringRes.Key.input_sms_code));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("mobile", text);
        params.put("sms_code", smsCode.getText().toString());
        post("https://pay.example/YaMobi/bindMobile", params, () -> {
            // The default is true, so when the extra is absent the flow goes on to set a password.
            if (container.getIntent().getBooleanExtra("if_set_password", true)) {
                PageNavigator.gotoSetPassword(container, text, model);
            } else {
                endWithSuccess();
            }
        });
    }

    @Override
    protected void sendError(ErrorModel error, int errorCode) {
        // FormAct calls this before it finishes every page carrying the flow's start tag. The
        // error code is 500, 1900 or 1500, depending on how the flow ended.
        ResultBroadcaster.sendBindMobileError(container, error, errorCode, model.caller);
    }
}
