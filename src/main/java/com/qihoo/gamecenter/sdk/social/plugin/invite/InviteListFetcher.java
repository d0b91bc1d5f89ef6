package com.qihoo.gamecenter.sdk.social.plugin.invite;

import com.qihoo.gamecenter.sdk.common.SimpleTask;

/**
 * Function 518: answers once with an empty result.
 */
public class InviteListFetcher extends SimpleTask {

    private static final InviteListFetcher instance = new InviteListFetcher();

    public static InviteListFetcher getInstance() {
        return instance;
    }
}
