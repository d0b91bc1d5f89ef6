package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * An adapter that LoadMoreScrollListener tells the scroll state, and asks to preload around the
 * visible rows when scrolling stops.
 */
public abstract class ScrollAwareAdapter extends BaseAdapter {

    public abstract void setScrollState(int state);

    public abstract void preloadAround(AbsListView view);
}
