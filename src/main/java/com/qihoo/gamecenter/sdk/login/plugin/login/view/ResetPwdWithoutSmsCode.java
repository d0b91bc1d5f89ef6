package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.Map;

/**
 * Page 11: the new password, set with the SMS code already checked on page 9; the user is then
 * signed in.
 */
public class ResetPwdWithoutSmsCode extends LoginDialog {

    private final EditText passwordInput;
    private Map<String, String> data;

    public ResetPwdWithoutSmsCode(Activity activity, String packageName, Intent intent, LoginViewCallback callback) {
        super(activity, callback, "重置密码");
        passwordInput = addInput("新密码（至少6位）", true);
        addButton("确定", true, v -> request("/user/reset_password", reply -> {
            if (accepted(reply)) {
                completeLogin(reply);
            }
        }, "phone", data.get("phone"), "sms_code", data.get("sms_code"), "password", passwordInput.getText().toString()));
    }

    /** data holds phone and sms_code. */
    @Override
    public void show(Map<String, String> data) {
        super.show(data);
        this.data = data;
        passwordInput.setText("");
    }
}
