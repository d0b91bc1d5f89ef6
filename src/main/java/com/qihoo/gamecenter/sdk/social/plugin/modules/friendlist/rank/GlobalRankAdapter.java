package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.rank;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

/**
 * Rows of the global ranking.
 */
public class GlobalRankAdapter extends FriendRankAdapter {

    public GlobalRankAdapter(Activity activity, ListView listView, int cacheSize, Intent intent) {
        super(activity, listView, cacheSize, intent);
    }

    /** The rows offer no invite; invites go through the invite screen (526), so none are counted here. */
    public int getInviteCount() {
        return 0;
    }
}
