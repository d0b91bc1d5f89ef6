package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;

/**
 * Page 8: the registration SMS code; a right code leads to choosing the password (page 5).
 */
public class RegWaitSmsCodeDialog extends FindPasswordInputDlg {

    public RegWaitSmsCodeDialog(Activity activity, String packageName, Intent intent, LoginViewCallback callback) {
        super(activity, callback, "手机号注册", 5);
    }
}
