package com.qihoo.gamecenter.sdk.login.plugin.launch;

import com.qihoo.gamecenter.sdk.common.SimpleScreenLauncher;

/**
 * Function 263: the login screen's title bar.
 */
public class LoginLauncher extends SimpleScreenLauncher {

    public LoginLauncher() {
        super("登录");
    }
}
