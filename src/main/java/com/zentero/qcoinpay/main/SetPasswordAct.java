/*
 * Builds the set-password page in code and posts the new phone password to the server. onCreate
 * lays out the masked mobile, two password fields and a confirm button, and keeps both fields for
 * setPassword. The click runs setPassword, which checks the two entries locally and only then
 * calls the inherited post. A server error goes through sendError to a broadcast addressed by the
 * flow's caller.
 */
package com.zentero.qcoinpay.main;

import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.utils.ResultBroadcaster;
import com.zentero.qcoinpay.utils.ToastUtil2;

/**
 * The set-password page of a set-password flow (extras "mobile", "model"): the bound mobile, masked,
 * the new phone password twice and a confirm button; the server sets the password.
 */
public class SetPasswordAct extends FormAct {

    /**
     * Both fields are created in onCreate and read in setPassword, so setPassword relies on
     * onCreate having run; it is only reachable through the confirm button built there.
     */
    private EditText password;
    private EditText repeat;

    public SetPasswordAct(QcoinActivity container) {
        super(container);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String mobile = container.getIntent().getStringExtra("mobile");
        LinearLayout page = new LinearLayout(container);
        page.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(container);
        title.setText(StringRes.get(StringRes.Key.mobile_pwd));
        page.addView(title);
        TextView mobileView = new TextView(container);
        // Only an 11-digit string keeps its first three and last four digits, e.g. "13812345678"
        // shows "138****5678"; any other form is shown unchanged, and a missing extra shows an
        // empty line.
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
        // An empty entry stops here with the input hint as a toast, and no request is sent.
        if (text.isEmpty()) {
            ToastUtil2.show(container, StringRes.get(StringRes.Key.input_mobile_pwd));
            return;
        }
        // The two entries must match exactly, with no trimming, before anything leaves the device.
        if (!text.equals(repeat.getText().toString())) {
            ToastUtil2.show(container, StringRes.get(StringRes.Key.mobile_pwd_differ));
            return;
        }
        RequestParams params = new RequestParams();
        params.put("password", text);
        // endWithSuccess is passed as the success handler of the inherited post, so the page ends
        // only on the server's success reply.
        post("https://pay.example/YaMobi/setPhonePwd", params, this::endWithSuccess);
    }

    @Override
    protected void sendError(ErrorModel error, int errorCode) {
        // The error becomes a broadcast whose "set_state" is errorCode, carrying the error model's
        // codes and message to model.caller.
        ResultBroadcaster.sendSetPwdError(container, error, errorCode, model.caller);
    }
}
