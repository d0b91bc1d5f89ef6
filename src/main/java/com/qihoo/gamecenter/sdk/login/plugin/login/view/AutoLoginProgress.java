/*
 * Shows the automatic-login page, centred in its parent, whose single text line is blank until
 * show fills it with the user's name from the data map under login_progress_username.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

/**
 * Page 4: the helper account's automatic login in progress, with the user's name.
 */
public class AutoLoginProgress extends LoginDialog {

    private final TextView label;

    public AutoLoginProgress(Activity activity, Intent intent, String packageName, LoginViewCallback callback) {
        super(activity, callback, "自动登录");
        // The label starts blank, so the page shows no name until show runs.
        label = addText("");
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The layout parameters centre the page in its parent.
        setLayoutParams(params);
    }

    /** data holds login_progress_username. */
    @Override
    public void show(Map<String, String> data) {
        super.show(data);
        // A missing login_progress_username key shows the word "null" in place of the name.
        label.setText("正在登录 " + data.get("login_progress_username") + " ...");
    }
}
