package com.zaltevel.channel;

import android.app.Activity;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;

import testsupport.Screens;

/** What the player does on the channel SDK's screens, for the proxy SDK's tests and example. */
public final class UserActions {

    private UserActions() {
    }

    /** Types account and password on the login screen and taps 登录. */
    public static void signIn(Activity screen, String account, String password) {
        Screens.type(screen, "手机号/账号", account);
        Screens.type(screen, "密码", password);
        Screens.click(screen, "登录");
    }

    /** The checker's newest report file of the game. */
    public static File newestReport(String shortName) {
        File[] files = new File(Environment.getExternalStorageDirectory(), "HTSpadeSDK/" + shortName).listFiles();
        Arrays.sort(files);
        return files[files.length - 1];
    }
}
