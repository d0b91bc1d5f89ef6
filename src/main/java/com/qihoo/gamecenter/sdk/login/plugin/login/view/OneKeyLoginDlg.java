package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Page 12: one-key login with this device's account, made by the server on first use. The device
 * is named by an id kept in the app's preferences.
 */
public class OneKeyLoginDlg extends LoginDialog {

    public OneKeyLoginDlg(Activity activity, String packageName, Intent intent, LoginViewCallback callback) {
        super(activity, callback, "一键登录");
        addText("使用本机账号登录，首次登录将为本机创建账号");
        addButton("一键登录", true, v -> request("/user/onekey", reply -> {
            if (accepted(reply)) {
                completeLogin(reply);
            }
        }, "device_id", deviceId()));
        addButton("账号密码登录", false, v -> callback.showPage(2, null));
    }

    private String deviceId() {
        SharedPreferences prefs = activity.getSharedPreferences("login_device", Activity.MODE_PRIVATE);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
