package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

import android.content.Context;
import android.view.View;

import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls.OnlineGlobalLoadingView;

/**
 * The views of the global ranking tab, with the ids FriendRankControl looks them up by.
 */
public class GlobalRankLayout {

    public static class Builder {

        /** The user's own rank (TextView 20000062). */
        public static View createMyRankBar(Context context) {
            return FriendRankLayout.Builder.createBar(context, 20000062);
        }

        /** The list (20000016) under its loading view (20000021). */
        public static View createListContent(Context context) {
            return FriendRankLayout.Builder.createListContent(context, 20000016,
                    new OnlineGlobalLoadingView(context), 20000021);
        }

        /** Spinner (20000030) or "load more" (20000033); the whole footer (20000034) is the button. */
        public static View createFooter(Context context) {
            return FriendRankLayout.Builder.createFooter(context, 20000030, 20000033, 20000034);
        }
    }
}
