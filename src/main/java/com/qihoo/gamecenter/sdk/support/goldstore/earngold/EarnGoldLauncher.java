package com.qihoo.gamecenter.sdk.support.goldstore.earngold;

import com.qihoo.gamecenter.sdk.common.SimpleScreenLauncher;

/**
 * Function 2080: the earn-gold screen's title bar.
 */
public class EarnGoldLauncher extends SimpleScreenLauncher {

    public EarnGoldLauncher() {
        super("赚金币");
    }
}
