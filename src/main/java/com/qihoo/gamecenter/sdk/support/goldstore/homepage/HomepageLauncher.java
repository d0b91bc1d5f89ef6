package com.qihoo.gamecenter.sdk.support.goldstore.homepage;

import com.qihoo.gamecenter.sdk.common.SimpleScreenLauncher;

/**
 * Function 2075: the gold store's title bar.
 */
public class HomepageLauncher extends SimpleScreenLauncher {

    public HomepageLauncher() {
        super("金币商城");
    }
}
