package com.qihoo.gamecenter.sdk.support.goldstore.giftdetail;

import com.qihoo.gamecenter.sdk.common.SimpleScreenLauncher;

/**
 * Function 2079: the gift detail's title bar.
 */
public class GiftDetailLauncher extends SimpleScreenLauncher {

    public GiftDetailLauncher() {
        super("礼包详情");
    }
}
