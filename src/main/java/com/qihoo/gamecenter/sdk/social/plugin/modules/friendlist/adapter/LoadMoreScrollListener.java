/*
 * Scroll listener that passes scroll state to a ScrollAwareAdapter, asks it to preload when
 * scrolling stops, and calls onNearBottom once scrolling rests within 8 items of the end.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

public abstract class LoadMoreScrollListener implements OnScrollListener {
	private boolean nearButtom = false;
	private ScrollAwareAdapter scrollAware;
	
	public LoadMoreScrollListener(ScrollAwareAdapter scrollAware) {
		this.scrollAware = scrollAware;
	}
	
	//在滚动监听中记下是否到底部,state改变时再做loadmore
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Recomputed on every scroll. For example, 100 items with first 85 and 8 visible give 101
		// > 100, so the list counts as near the bottom.
		nearButtom = (totalItemCount < (firstVisibleItem + visibleItemCount + 8));
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Preloading is requested before onNearBottom runs.
		if(scrollAware != null) {
			scrollAware.setScrollState(scrollState);
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
				scrollAware.preloadAround(view);
			}
		}
		if (nearButtom && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
			onNearBottom();
		}
	}
	
	//到达底部
	protected abstract void onNearBottom() ;
}
