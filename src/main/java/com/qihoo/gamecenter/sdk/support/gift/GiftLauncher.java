package com.qihoo.gamecenter.sdk.support.gift;

import com.qihoo.gamecenter.sdk.common.SimpleScreenLauncher;

/**
 * Function 2074: the gift screen's title bar.
 */
public class GiftLauncher extends SimpleScreenLauncher {

    public GiftLauncher() {
        super("礼包");
    }
}
