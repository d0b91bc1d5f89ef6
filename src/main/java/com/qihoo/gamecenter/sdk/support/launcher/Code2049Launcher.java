package com.qihoo.gamecenter.sdk.support.launcher;

import com.qihoo.gamecenter.sdk.common.SimpleScreenLauncher;

/**
 * Function 2049: a screen with its title bar.
 */
public class Code2049Launcher extends SimpleScreenLauncher {

    public Code2049Launcher() {
        super("2049");
    }
}
