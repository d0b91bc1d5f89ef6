package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Context;

/**
 * The loading view of the global ranking tab.
 */
public class OnlineGlobalLoadingView extends OnlineLoadingView {

    public OnlineGlobalLoadingView(Context context) {
        super(context);
    }
}
