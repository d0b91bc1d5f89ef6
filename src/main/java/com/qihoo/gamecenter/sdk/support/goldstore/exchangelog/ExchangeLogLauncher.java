package com.qihoo.gamecenter.sdk.support.goldstore.exchangelog;

import com.qihoo.gamecenter.sdk.common.SimpleScreenLauncher;

/**
 * Function 2078: the exchange log's title bar.
 */
public class ExchangeLogLauncher extends SimpleScreenLauncher {

    public ExchangeLogLauncher() {
        super("兑换记录");
    }
}
