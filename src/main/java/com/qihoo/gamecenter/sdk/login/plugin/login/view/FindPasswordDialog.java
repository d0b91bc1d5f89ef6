/*
 * Asks the server to send a find-password SMS code to the phone typed here; an accepted reply
 * opens page 9 with that phone, and a refused one shows its message through accepted().
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Page 3: finding the password starts with the account's phone, which gets an SMS code (page 9).
 */
public class FindPasswordDialog extends LoginDialog {

    private final EditText phoneInput;

    public FindPasswordDialog(Activity activity, String packageName, Intent intent, LoginViewCallback callback) {
        super(activity, callback, "找回密码");
        phoneInput = addInput("绑定的手机号", false);
        addButton("获取验证码", true, v -> {
            // The trimmed phone is read once per click, so the request and page 9's data carry the
            // same value.
            String phone = text(phoneInput);
            request("/user/sms_code", reply -> {
                if (accepted(reply)) {
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("phone", phone);
                    callback.showPage(9, data);
                }
            }, "phone", phone, "type", "findpwd");
        });
    }

    public void show() {
        show(null);
    }
}
