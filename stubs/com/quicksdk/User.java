/*
 * Stand-in for the QuickSDK channel SDK's User: login signs in a local guest account, whose UID is
 * made once and kept per device in SharedPreferences; each login makes a new session token. Role
 * reports have no channel server to go to and are dropped.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.Random;
import java.util.UUID;

/** The channel SDK's sign-in and role report. */
public class User {

    private static final User INSTANCE = new User();

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("quicksdk_guest", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = Integer.toString(100000000 + new Random().nextInt(900000000));
            prefs.edit().putString("uid", uid).apply();
        }
        UserInfo user = new UserInfo(uid, "游客" + uid, UUID.randomUUID().toString());
        QuickSDK.getInstance().getLoginNotifier().onSuccess(user);
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
    }
}
