package com.qihoo.gamecenter.sdk.support.launcher;

import com.qihoo.gamecenter.sdk.common.SimpleScreenLauncher;

/**
 * Function 2057: a screen with its title bar.
 */
public class Code2057Launcher extends SimpleScreenLauncher {

    public Code2057Launcher() {
        super("2057");
    }
}
