package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.Map;

/**
 * Page 5: the new account's password, which completes the phone registration and signs the user
 * in. The password reset's page (ResetPwdWithoutSmsCode) is this page with its own texts and
 * request.
 */
public class SetPasswordDialog extends LoginDialog {

    private final EditText passwordInput;
    private Map<String, String> data;

    public SetPasswordDialog(Activity activity, String packageName, Intent intent, LoginViewCallback callback) {
        this(activity, callback, "设置密码", "密码（至少6位）", "完成注册", "/user/register");
    }

    /** The button posts phone, sms_code and the password to path, then signs the user in. */
    protected SetPasswordDialog(Activity activity, LoginViewCallback callback, String title, String hint,
            String button, final String path) {
        super(activity, callback, title);
        passwordInput = addInput(hint, true);
        addButton(button, true, v -> request(path, reply -> {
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
