package com.qihoo.gamecenter.sdk.support.launcher;

import com.qihoo.gamecenter.sdk.common.SimpleScreenLauncher;

/**
 * Function 2068: a screen with its title bar.
 */
public class Code2068Launcher extends SimpleScreenLauncher {

    public Code2068Launcher() {
        super("2068");
    }
}
