/*
 * Opens the ranking screen: run applies the screen orientation from the intent, then hands the
 * container a FriendRankControl built from the same intent.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.ui;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionRegistry;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.ControllableActivity;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank.FriendRankControl;

/**
 * Function 527: the ranking screen (friend and global tabs).
 */
public class FriendListLauncher implements ActionRegistry.ActivityAction {

    @Override
    public void run(ActivityContainer container, Intent intent) {
        // The container must be both an Activity and a ControllableActivity; an intent without
        // "screen_orientation" counts as true.
        CursorUtils.setScreenOrientation(intent.getBooleanExtra("screen_orientation", true), (Activity) container);
        ((ControllableActivity) container).setActivityControl(new FriendRankControl(container, intent));
    }
}
