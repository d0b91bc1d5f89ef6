package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.Map;

/**
 * Page 5: the new account's password, which completes the phone registration and signs the user
 * in.
 */
public class SetPasswordDialog extends LoginDialog {

    private final EditText passwordInput;
    private Map<String, String> data;

    public SetPasswordDialog(Activity activity, String packageName, Intent intent, LoginViewCallback callback) {
        super(activity, callback, "设置密码");
        passwordInput = addInput("密码（至少6位）", true);
        addButton("完成注册", true, v -> request("/user/register", reply -> {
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
