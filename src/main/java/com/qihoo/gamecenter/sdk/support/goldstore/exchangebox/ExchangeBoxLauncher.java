package com.qihoo.gamecenter.sdk.support.goldstore.exchangebox;

import com.qihoo.gamecenter.sdk.common.SimpleScreenLauncher;

/**
 * Function 2077: the exchange box's title bar.
 */
public class ExchangeBoxLauncher extends SimpleScreenLauncher {

    public ExchangeBoxLauncher() {
        super("兑换");
    }
}
