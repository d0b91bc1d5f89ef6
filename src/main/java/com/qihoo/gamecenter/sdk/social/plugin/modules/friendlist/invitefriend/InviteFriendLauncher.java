/*
 * Passes the fixed title 邀请好友 to SimpleScreenLauncher and adds no behavior of its own.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend;

import com.qihoo.gamecenter.sdk.common.SimpleScreenLauncher;

/**
 * Function 526: the invite-friends screen's title bar.
 */
public class InviteFriendLauncher extends SimpleScreenLauncher {

    public InviteFriendLauncher() {
        super("邀请好友");
    }
}
