package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import com.qihoo.gamecenter.sdk.common.SimpleTask;

/**
 * Function 515: answers once with an empty result.
 */
public class FriendInfoTask extends SimpleTask {

    public FriendInfoTask(String qid, String extra) {
    }
}
