/*
 * Base adapter for a ListView whose rows each show getColumnCount() images. getView creates a row
 * view, sets its id to the row index, and loadVisibleItems resolves each cell's bitmap through
 * BitmapCache, asking BitmapLoader for missing ones. onLoadSucceeded hands loaded images to
 * UiHandler on the UI thread, and they are bound only if the cell's slot still maps to the same
 * key. The scroll listener drives the work: a fling cancels preloading and pending loads, and idle
 * starts preloadAround, which walks rows around the visible window off the UI thread. release
 * marks the adapter dead so later calls return early.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.util.BitmapUtil;
import com.qihoo.gamecenter.sdk.social.plugin.utils.PluginLog;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendInfo;
import com.qihoo.gamecenter.sdk.support.component.image.BitmapLoader;
import com.qihoo.gamecenter.sdk.support.component.image.ImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 图片adapter抽象基类
 */
public abstract class AbsImageAdapter  extends ScrollAwareAdapter implements BitmapLoader.LoadListener{
	
	//预加载的数据行
	private int preloadRange = 7;
	//cache, 列表item id -> 该行数据的内存位置, bitmap
	private BitmapCache cache;
	//图片加载线程
	private BitmapLoader loadThread = null;
	//列表view
	protected ListView listView = null;
	//所属activity
	protected Activity activity = null;
	//adapter数据集
	@SuppressWarnings("rawtypes")
	protected List items = new ArrayList();
	//垂直item总数
	protected int count = 0;
	/**
	 * Holds the current preload task. It is replaced on every preloadAround and cancelled on
	 * fling, on data change and in clearAll.
	 */
	private AsyncTask<Void, Void, Void> preloadTask;
	//滚动状态
	private int scrollState = ListView.OnScrollListener.SCROLL_STATE_IDLE;
	//ui线程
	private UiHandler handler = new UiHandler(this);
	//释放状态
	private boolean released = false;

	/**
	 * 构造函数
	 * @param activity
	 * @param listView
	 * @param cacheSize
	 */
	public AbsImageAdapter(Activity activity, ListView listView, int cacheSize){
		this(activity, listView, cacheSize, 7);
	}
	
	public AbsImageAdapter(Activity activity, ListView listView, int cacheSize, int preloadSize){
		preloadRange = preloadSize;
		this.activity = activity;
		setListView(listView);
		// initCache also starts the load thread and calls getLoadUrl(), so that method runs during
		// construction, before subclass fields are set.
		initCache(cacheSize);
	}
	
	private void setListView(ListView listView) {
		this.listView = listView;
	}
	
	/**
	 * 通知数据改动
	 */
	public void updateCount(){
		if(this.items == null) {
			this.count = 0;
			return;
		}
		float columnCount = getColumnCount();
		// count is the number of rows, ceil(items / columns). For example, 10 items in 3 columns
		// give ceil(3.33) = 4 rows. Zero columns or an empty list give 0.
		this.count = columnCount  == 0 ? 0 : this.items.size() <= 0 ? 0 : (int) FloatMath.ceil(((float)this.items.size()) / columnCount);
	}
	
	@SuppressWarnings("rawtypes")
	public List getItems() {
		return items;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void setData(List items){
		setItems(items, true);
	}
	
	/**
	 * 追踪scroll状态
	 */
	@Override
	public void setScrollState(int state) {
		scrollState = state;
		// During a fling, background loading is dropped. Cells then get a null bitmap instead of a
		// load (see loadVisibleItems).
		if(state == ListView.OnScrollListener.SCROLL_STATE_FLING) {
			cancelPreload();
			cancelLoading();
		}
	}
	
	protected int getScrollState() {
		return scrollState;
	}
	
	/**
	 * 取指定位置的数据
	 * @param index
	 * @return
	 */
	protected Object itemAt(int index) {
		// An index past the end yields null, which loadVisibleItems treats as an empty cell.
		if(index > items.size()-1) {
			return null;
		}
		return items.get(index);
	}
	
	/**
	 * 取该数据的key
	 * @param data
	 * @param index
	 * @return
	 */
	protected int resolveItemKey(Object data, int index){
		// By default the key is the flat item index. Subclasses can return a data-derived key so
		// that slot comparisons notice when a position now holds different data.
		return index;
	}
	
	/**
	 * 取图片
	 * @param view
	 * @param position
	 * @param column
	 * @param data
	 * @return
	 */
	protected Bitmap loadItemBitmap(View view, int position, int column, Object data){
		ImageItem img = loadThread.load(new AdapterItem(view, position, column, data));
		if (img != null)
			return img.bitmap;
		else
			return null;
	}
	
	protected void cancelLoading() {
		if (loadThread == null) {
			return;
		}
		loadThread.cancelPending();
	}
	
	/**
	 * 
	 * @param row
	 * @return
	 */
	public abstract View createItemView(Context context, int row);
	
	/**
	 * 接收到绑定数据bitmap为null
	 * @param view
	 * @param column
	 */
	public abstract void bindItemView(int row, View view, int column);
	
	/**
	 * 接收到bitmap数据的控件绑定
	 * @param view
	 * @param column
	 * @param bitmap
	 */
	public abstract void bindItemWithBitmap(int row, View view, int column, Bitmap bitmap, Object data);
	
	/**
	 * Returns the first and last visible rows, minus header views, in adapter row terms. For
	 * example, 2 headers with first=1 and last=5 give [0,3]. If the last visible row is still
	 * inside the headers, both values are -1. It returns null without a list view.
	 */
	private int[] getVisibleRange(){
		if (null == listView) {
			return null;
		}
		
		int[] range = new int[2];
		int headerCount = listView.getHeaderViewsCount();
		range[0] = listView.getFirstVisiblePosition();
		range[1] = listView.getLastVisiblePosition();
		range[1] -= headerCount;
		if (range[1] < 0) {
			range[1] = range[0] = -1;
			return range;
		}
		range[0] -= headerCount;
		if (range[0] < 0) {
			range[0] = 0;
		}
		
		return range;
	}

	private void cancelPreload() {
		if (preloadTask == null || preloadTask.isCancelled())
			return;
		// cancel(true) may interrupt the worker, and doInBackground also checks isCancelled before
		// each row.
		preloadTask.cancel(true);
	}

	protected void postBitmapUpdate(final int position, final int column,final Bitmap bitmap,
			final Object data) {
		// Binding is posted to the UI thread. findViewById(position) finds the row because getView
		// set each row view's id to its row index. If the row has scrolled away, or the bitmap was
		// recycled meanwhile (release, clearAll or a reused slot), nothing happens.
		listView.post(new Runnable() {
			@Override
			public void run() {
				View view = listView.findViewById(position);
				if(null == view || bitmap.isRecycled())
					return;
				bindItemWithBitmap(position, view, column, bitmap, data);
			}
		});
	}
	
	/**
	 * 加载可见的items
	 */
	protected synchronized void loadVisibleItems(View view, int position){
		if(released)
			return;
		
		int columnCount = getColumnCount();
		for (int i = 0 ; i < columnCount; ++i) {
			final int itemPosition = position * columnCount + i;
			if(items == null)
				return;
			Object data = itemAt(itemPosition);
			if (null != data) {
				Integer slot = cache.findSlot(itemPosition);
				int key = resolveItemKey(data, itemPosition);
				Bitmap bitmap;
				if(null == slot)
					cache.putSlot(itemPosition, key);
				else {
					// The position's slot now belongs to another key. For example, with capacity
					// 30, items 5 and 35 share slot 5. The old key's bitmap is recycled unless a
					// visible position still maps to it, and then the slot is rebound to the new
					// key.
					if (key != slot) {
						int[] range = getVisibleRange();
						if(cache.isRecoverable(range, slot))
							cache.evictBitmap(slot);
						cache.putSlot(itemPosition, key);
					}
				}
				
				bitmap = cache.getCachedBitmap(key);
				if (null != bitmap) {
					// A cached bitmap with no view (preload) falls through to postBitmapUpdate, so
					// an existing row view gets refreshed.
					if(null != view) {
						bindItemWithBitmap(position, view, i, bitmap, data);
						continue;
					}
				} else {
					// While flinging, a visible cell gets a null-bitmap placeholder and no load is
					// started.
					if (getScrollState() == ListView.OnScrollListener.SCROLL_STATE_FLING && null != view) {
						bindItemWithBitmap(position, view, i, null, data);
						continue;
					}
					
					bitmap = loadItemBitmap(view, itemPosition, i, data);
					// The result is stored under the key even when it is null.
					cache.putBitmap(key, bitmap);
					if(null != view) {
						bindItemWithBitmap(position, view, i, bitmap, data);
						continue;	
					} else if(null == bitmap) {
						continue;
					}
				}
				
				// Reached only when there is no view but there is a bitmap. The bitmap is handed
				// to the UI thread.
				postBitmapUpdate(position, i, bitmap, data);
			} else if (null != view) {
				// A cell with no data, such as the tail of a partly filled last row, is bound as
				// empty.
				bindItemView(position, view, i);
			}
		}
	}
	
	@Override
	public void preloadAround(final AbsListView view) {
		cancelPreload();
		preloadTask = new AsyncTask<Void, Void, Void>(){
			@Override
			protected Void doInBackground(Void... unused) {
				int firstVisiblePosition = view.getFirstVisiblePosition();
				int lastVisiblePosition = view.getLastVisiblePosition();
				for (int i = firstVisiblePosition; i < lastVisiblePosition; ++i) {
					if (!isCancelled())
						loadVisibleItems(null , i);
				}
				for(int i = lastVisiblePosition; 
					i <= lastVisiblePosition + preloadRange 
					&& i >= 0 && i < getCount(); i++) {
					if (!isCancelled()) {
						loadVisibleItems(null, i);
					}
				}
				for (int i = firstVisiblePosition-1; i >= firstVisiblePosition-preloadRange
					&& i >= 0 ; --i) {
					if (!isCancelled()) {
						loadVisibleItems(null, i);
					}
				}

				return null;
			}
			
		};
		preloadTask.execute();
	}
	
	/**
	 * Acts only on what==1. The bitmap is cached and bound only if the slot for the item's
	 * position still maps to the same key. Otherwise the result is stale and its bitmap is
	 * recycled.
	 */
	protected synchronized void handleLoadedMessage(Message msg){
		if(released)
			return;
		
		switch(msg.what){
		case 1:
			//更新bitmap
			AdapterItem data = (AdapterItem)msg.obj;
			if(null == data.data)
				return;
			Integer slot = cache.findSlot(data.position);
			int key = resolveItemKey(data.data, data.position);
			if (null != slot && key == slot) {
				if(null != data.bitmap) {
					cache.putBitmap(key, data.bitmap);
					// The row equals the view id. For example, item 7 with 3 columns is row 2.
					int row = data.position/getColumnCount();
					View view = listView.findViewById(row);
					if(null != view)
						bindItemWithBitmap(row, view, data.column, data.bitmap, data.data);
				}
			} else {
				if (data.bitmap != null) {
					BitmapUtil.recycle(data.bitmap);
					data.bitmap = null;
				}
			}
			break;
		}
		
	}
	
	/**
	 * ui线程
	 */
	static class UiHandler extends Handler{
		private AbsImageAdapter adapter = null;
		public UiHandler(AbsImageAdapter adapter){
			this.adapter = adapter;
		}
		
		@Override
		public void handleMessage(Message msg) {
			adapter.handleLoadedMessage(msg);
			super.handleMessage(msg);
		}
	}
	
	@SuppressWarnings("rawtypes")
	protected static class AdapterItem extends ImageItem {
		public int position = 0;
		public Object data;
		public View view;
		public int column;
		
		public AdapterItem(View v, int position, int column, Object data){
			this.view = v;
			this.position = position;
			this.data = data;
			this.column = column;
		}

		@Override
		public String getUrl() {
			if(data instanceof FriendInfo)
				return ((FriendInfo)data).key;
			return "";
		}
	}
	
	/**
	 * 图片加载完成, 转到ui线程处理
	 */
	@Override
	public void onLoadSucceeded(ImageItem img) {
		// what=1 matches handleLoadedMessage and the removeMessages(1) calls.
		Message msg = handler.obtainMessage();
		msg.obj = img;
		msg.what = 1;
		msg.sendToTarget();
	}
	
	@Override
	public void onLoadFailed(ImageItem img) {
		
	}

	/**
	 * 加载图片
	 */
	protected void startLoadThread(){
		loadThread = new BitmapLoader(activity);
		// The listener and URL are set before start, so the thread sees them from its first load.
		loadThread.setListener(this);
		loadThread.setCacheDir(getLoadUrl());
		loadThread.start();
	}
	
	@Override
	public int getCount(){
		return count;
	}

	@Override
	public Object getItem(int position){
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	
	/**
	 * released is set first so that getView, loadVisibleItems and handleLoadedMessage stop.
	 * clearAll recycles every bitmap before the cache is dropped. The argument decides whether the
	 * current list object is emptied.
	 */
	public synchronized void release(boolean clearItems){
		released = true;
		clearAll(clearItems);
		cache = null;
		
		if(loadThread != null){
			loadThread.quit();
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void appendItems(List listItems) {
		if(listItems == null)
			return;
		if(items != null) {
			items.addAll(listItems);
		} else {
			items = listItems;
		}
		updateCount();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(released)//已经释放了
			return null;
		View view = createItemView(activity, position);
		onViewCreated(view);
		// The view id is the row index, which postBitmapUpdate and handleLoadedMessage use to find
		// the row again.
		view.setId(position);
		if (view!=null) {
			loadVisibleItems(view, position);
		}
		return view;
	}
	
	protected void onViewCreated(View view) {
		
	}

	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void setItems(List items, boolean needClear) {
		// With needClear, the old list object is emptied in place, so anyone else holding that
		// list sees it empty. The list being set is not emptied.
		if (this.items != null && needClear && this.items != items)
			this.items.clear();
		this.items = items;
		updateCount();
	}
	
	/**
	 * Sets items to null (count 0), stops preloading and loading, drops queued results, and
	 * recycles all cached bitmaps.
	 */
	public synchronized void clearAll(boolean clearItems){
		setItems(null, clearItems);
		cancelPreload();
		cancelLoading();
		handler.removeMessages(1);
		if (cache != null)
			cache.recycleAll();
	}
	
	@Override
	public void notifyDataSetChanged() {
		// In-flight work refers to old positions, so it is dropped before recounting.
		cancelPreload();
		cancelLoading();
		handler.removeMessages(1);
		updateCount();
		super.notifyDataSetChanged();
	}
	
	//水平item数目
	public abstract  int getColumnCount();
	//对应的线程去拉取图片的url
	public abstract String getLoadUrl();

	protected void initCache(int cacheSize) {
		cache = new BitmapCache(cacheSize);
		startLoadThread();
	}

	/**
	 * Two maps. One goes from slot (position % capacity) to the item key. The other goes from item
	 * key to bitmap. capacity must be nonzero because of the modulo, and positions a multiple of
	 * capacity apart share a slot.
	 */
	class BitmapCache{
		//一个slot存储中存多个item对应的key
		@SuppressWarnings("rawtypes")
		private Map slotByPosition = new HashMap();
		//储存bitmap
		@SuppressWarnings("rawtypes")
		private Map bitmapBySlot = new HashMap();
		//大小
		private int capacity = 30;
		
		public BitmapCache(int capacity){
			this.capacity = capacity;
		}
		
		//key->空间
		synchronized public void putSlot(int key, int value){
			slotByPosition.put(slotOf(key), value);
		}
		
		//空间->bitmap
		synchronized public void putBitmap(Integer slot, Bitmap bitmap){
			bitmapBySlot.put(slot, bitmap);
		}
		
		//key的哈希
		private Integer slotOf(int key){
			return key % capacity;
		}
		
		//获取空间
		private Integer lookupSlot(Integer slot){
			if(slotByPosition.containsKey(slot))
				return (Integer) slotByPosition.get(slot);
			else
				return null;
		}
		
		//获取bitmap
		private Bitmap getCachedBitmap(Integer slot){
			if(bitmapBySlot.containsKey(slot))
				return (Bitmap) bitmapBySlot.get(slot);
			else
				return null;
		}
		
		//先获取key的哈希值, 再取对应的值
		private Integer findSlot(int key){
			return lookupSlot(slotOf(key));
		}
		
		//回收bitmap
		private void evictBitmap(Integer slot){
			Bitmap b = getCachedBitmap(slot);
			if (b == null) {
				return;
			}
			
			BitmapUtil.recycle(b);
			bitmapBySlot.remove(slot);
		}

		//bitmap集合回收
		public synchronized void recycleAll(){
			recycleMap(bitmapBySlot);
			slotByPosition.clear();
		}
		
		@SuppressWarnings("rawtypes")
		synchronized public void recycleMap(Map map){
			Set set = map.entrySet();
			@SuppressWarnings("unchecked")
			Iterator<Entry<String, Bitmap>> iter = set.iterator();
			Entry<String, Bitmap> entry;
			while(iter.hasNext()){
				entry = iter.next();
				BitmapUtil.recycle(entry.getValue());
			}
			map.clear();
		}
		
		/**
		 * Returns true when there is no range. Otherwise it returns false if any item position in
		 * the range's rows maps to the given key.
		 */
		public synchronized boolean isRecoverable(int[] range, Integer slot){
			if (null == range) {
				return true;
			}
			for (int i = range[0] * getColumnCount(); i < (range[1] + 1) * getColumnCount(); ++i) {
				Integer s = findSlot(i);
				if (null != s && s.equals(slot)) {
					PluginLog.debug("gamehome.AbsImageAdapter", "isRecoverable return false position = " + i);
					return false;
				}
			}
			return true;
		}
	}
}
