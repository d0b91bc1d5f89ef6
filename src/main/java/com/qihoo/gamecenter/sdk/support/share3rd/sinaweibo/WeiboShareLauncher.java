package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo;

import com.qihoo.gamecenter.sdk.common.SimpleScreenLauncher;

/**
 * Function 2071: the Weibo share screen's title bar.
 */
public class WeiboShareLauncher extends SimpleScreenLauncher {

    public WeiboShareLauncher() {
        super("微博分享");
    }
}
