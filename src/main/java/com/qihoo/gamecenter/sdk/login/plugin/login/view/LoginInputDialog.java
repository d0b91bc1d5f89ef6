package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

import java.util.LinkedList;
import java.util.Map;

/**
 * Page 2: account and password login, and the ways to registration, password finding and
 * one-key login.
 */
public class LoginInputDialog extends LoginDialog {

    private final EditText accountInput;
    private final EditText passwordInput;
    private ResizeRelativeLayout mainLayout;

    public LoginInputDialog(Activity activity, String packageName, Intent intent, LoginViewCallback callback) {
        super(activity, callback, "账号登录");
        accountInput = addInput("手机号/账号", false);
        passwordInput = addInput("密码", true);
        addButton("登录", true, v -> request("/user/login", reply -> {
            if (accepted(reply)) {
                completeLogin(reply);
            }
        }, "account", text(accountInput), "password", passwordInput.getText().toString()));
        // the other ways share one row of the inputs' width, in small text so each label keeps one line:
        // the page then leaves room for LoginLayer's guardianship button on a landscape screen
        LinearLayout row = new LinearLayout(activity);
        addView(row, new LayoutParams(CursorUtils.dipToPx(activity, 260), LayoutParams.WRAP_CONTENT));
        for (Button button : new Button[] {addButton("手机号注册", false, v -> callback.showPage(7, null)),
                addButton("找回密码", false, v -> callback.showPage(3, null)),
                addButton("一键登录", false, v -> callback.showPage(12, null))}) {
            LayoutParams params = (LayoutParams) button.getLayoutParams();
            params.width = 0;
            params.weight = 1;
            button.setTextSize(TextSizes.TIP);
            removeView(button);
            row.addView(button, params);
        }
    }

    public void setMainLayoutParent(ResizeRelativeLayout mainLayout) {
        this.mainLayout = mainLayout;
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), 0);
    }

    /** The helper app's account logs in automatically (page 4). */
    public void showServiceLogin() {
        callback.showPage(4, null);
    }

    /** Shows the login page: the SDK keeps no saved accounts to list. */
    public void showAccounts(LinkedList<String> accounts) {
        callback.showPage(2, null);
    }

    /** data may carry login_name and login_pwd to fill in. */
    @Override
    public void show(Map<String, String> data) {
        super.show(data);
        if (data != null && data.get("login_name") != null) {
            accountInput.setText(data.get("login_name"));
            passwordInput.setText(data.get("login_pwd"));
        }
    }

    public String getUserName() {
        return text(accountInput);
    }

    public void clearInput() {
        accountInput.setText("");
        passwordInput.setText("");
    }
}
