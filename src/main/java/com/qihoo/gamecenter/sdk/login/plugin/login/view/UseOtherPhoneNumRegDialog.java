/*
 * Requests a registration SMS code for the phone typed here. An errno of 1003 is checked before
 * accepted(), so that reply puts no message on the page but opens the shade question with the
 * server's errmsg; confirming opens page 2 with the number as login_name, which
 * LoginInputDialog.show fills into its account input. Any other accepted reply opens page 8 with
 * the phone, and a refused one shows its message.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * Page 7: registration with a phone number, which gets an SMS code (page 8). A number already
 * registered is offered for login instead. Coming back from page 8 keeps the number.
 */
public class UseOtherPhoneNumRegDialog extends LoginDialog {

    private final EditText phoneInput;

    public UseOtherPhoneNumRegDialog(Activity activity, String packageName, Intent intent, LoginViewCallback callback) {
        super(activity, callback, "手机号注册");
        phoneInput = addInput("手机号", false);
        addButton("获取验证码", true, v -> {
            String phone = text(phoneInput);
            request("/user/sms_code", reply -> {
                // One map serves both branches; only the key put into it differs.
                Map<String, String> data = new HashMap<String, String>();
                if (reply.optInt("errno") == 1003) {
                    data.put("login_name", phone);
                    callback.showShadeDialog(reply.optString("errmsg") + "，是否直接登录？", "", "", new ShadeListener() {
                        @Override
                        public void onConfirm() {
                            callback.showPage(2, data);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                } else if (accepted(reply)) {
                    data.put("phone", phone);
                    callback.showPage(8, data);
                }
            }, "phone", phone, "type", "reg");
        });
    }
}
