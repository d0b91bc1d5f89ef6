package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.extra;

import com.qihoo.gamecenter.sdk.common.SimpleScreenLauncher;

/**
 * Function 529: the extra invite screen's title bar.
 */
public class ExtraInviteLauncher extends SimpleScreenLauncher {

    public ExtraInviteLauncher() {
        super("邀请好友");
    }
}
