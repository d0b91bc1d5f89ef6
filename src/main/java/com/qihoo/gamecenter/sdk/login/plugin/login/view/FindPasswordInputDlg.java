package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Page 9: the SMS code sent for finding the password; a right code leads to the new password
 * (page 11). The registration's code page (RegWaitSmsCodeDialog) is this page with its own title
 * and next page.
 */
public class FindPasswordInputDlg extends LoginDialog {

    private final TextView label;
    private final EditText codeInput;
    private String phone;

    public FindPasswordInputDlg(Activity activity, String packageName, Intent intent, LoginViewCallback callback) {
        this(activity, callback, "找回密码", 11);
    }

    /** A right code shows nextPage with phone and sms_code. */
    protected FindPasswordInputDlg(Activity activity, LoginViewCallback callback, String title, final int nextPage) {
        super(activity, callback, title);
        label = addText("");
        codeInput = addInput("短信验证码", false);
        addButton("下一步", true, v -> {
            String code = text(codeInput);
            request("/user/check_code", reply -> {
                if (accepted(reply)) {
                    Map<String, String> data = new HashMap<String, String>();
                    data.put("phone", phone);
                    data.put("sms_code", code);
                    callback.showPage(nextPage, data);
                }
            }, "phone", phone, "sms_code", code);
        });
    }

    /** data holds phone. */
    @Override
    public void show(Map<String, String> data) {
        super.show(data);
        phone = data.get("phone");
        label.setText("验证码已发送至 " + phone);
        codeInput.setText("");
    }
}
