package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;

/**
 * Page 11: the new password, set with the SMS code already checked on page 9; the user is then
 * signed in.
 */
public class ResetPwdWithoutSmsCode extends SetPasswordDialog {

    public ResetPwdWithoutSmsCode(Activity activity, String packageName, Intent intent, LoginViewCallback callback) {
        super(activity, callback, "重置密码", "新密码（至少6位）", "确定", "/user/reset_password");
    }
}
