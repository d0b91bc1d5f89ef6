/*
 * Grid-style list adapter in which each list row shows getColumnCount items and each item's image
 * is fetched asynchronously. getView builds a row view, gives it the row number as its id, and
 * loadRow binds every column either from ImageCache or after asking BitmapLoader for the image.
 * Results return through onLoadSucceeded, which posts LOAD_IMAGE_DONE to the adapter's handler.
 * handleLoadMessage checks that the item still owns its cache slot, caches the bitmap and rebinds
 * the row it finds by id. ImageCache maps item positions onto a fixed number of slots, and the
 * bitmaps of items pushed out of their slot are recycled.
 */
package com.qihoo.gamecenter.sdk.support.component.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.FloatMath;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.util.BitmapUtil;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public abstract class AbsImageAdapter extends BaseListAdapter implements BitmapLoader.LoadListener {
    private AsyncTask loadTask;
    private int columnCount = 7;
    private BitmapLoader loader = null;
    private ImageCache cache;
    protected ListView listView = null;
    protected Activity activity = null;

    /**
     * A load request for one item: position is the item's index in items, not the row, and column
     * is its place inside the row.
     */
    protected static class ItemImage extends ImageItem {
        public View view;
        public int position = 0;
        public Object item;
        public int column;

        public ItemImage(View vw, int pos, int col, Object item) {
            this.view = vw;
            this.position = pos;
            this.item = item;
            this.column = col;
        }

        @Override
        public String getUrl() {

            // Items that are not ImageInfo give an empty URL, which BitmapLoader.load rejects
            // without loading anything.
            if (this.item instanceof ImageInfo) {
                return ((ImageInfo) item).url;
            }
            return "";
        }
    }

    protected List items = new ArrayList<Object>();

    private void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setItems(List items) {
        this.replaceItems(items, true);
    }

    /**
     * If the adapter has no list yet, the caller's list itself becomes the adapter's list, so
     * later appends modify that same list.
     */
    public void appendItems(List items) {
        if (items == null) {
            return;
        }
        if (this.items != null) {
            this.items.addAll(items);
        } else {
            this.items = items;
        }
        this.updateCount();
    }

    public void updateCount() {
        if (this.items == null) {
            this.count = 0;
            return;
        }

        // Rows needed to hold every item, rounded up: 7 items in 3 columns give ceil(7/3) = 3
        // rows, and the last row holds only item 6. A zero column count or an empty list gives 0.
        float colCount = this.getColumnCount();
        this.count = (colCount != 0 && this.items.size() > 0) ?
                (int) FloatMath.ceil(this.items.size() / colCount)
                : 0;
    }

    private void replaceItems(List items, boolean clearItems) {
        // If clearItems, the previous list object is emptied in place before it is replaced, so
        // any other holder of that list sees it cleared; the list being set is not emptied.
        if (this.items != null && clearItems && this.items != items) {
            this.items.clear();
        }
        this.items = items;
        this.updateCount();
    }

    /**
     * Drops all items, stops queued loads, discards undelivered LOAD_IMAGE_DONE messages and
     * recycles every cached bitmap.
     */
    public synchronized void clear(boolean clearItems) {
        this.replaceItems(null, clearItems);
        cancelLoadTask();
        this.stopLoader();
        this.handler.removeMessages(LOAD_IMAGE_DONE);
        if (this.cache != null) {
            this.cache.clearAll();
        }
    }

    /**
     * released is set first, so results still in flight are ignored by handleLoadMessage, loadRow
     * and getView; afterwards cache is null and the loader thread is told to quit.
     */
    public synchronized void release(boolean clearItems) {
        this.released = true;
        this.clear(clearItems);
        this.cache = null;
        if (this.loader != null) {
            this.loader.quit();
        }

    }

    public AbsImageAdapter(Activity activity, ListView listView, int slotCount) {
        this(activity, listView, slotCount, 7);
    }

    /**
     * startLoader calls the subclass's getCacheDirName from inside this constructor, so that
     * override runs before the subclass's own fields are initialized.
     */
    public AbsImageAdapter(Activity activity, ListView listView, int slotCount, int colCount) {
        this.columnCount = colCount;
        this.activity = activity;
        this.setListView(listView);
        this.startLoader(slotCount);
    }

    @Override
    public int getCount() {
        return this.count;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    protected void startLoader(int slotCount) {
        this.cache = new ImageCache(slotCount);
        this.startLoaderThread();
    }

    protected int getLoadMode() {
        return this.loadMode;
    }

    protected void prepareView(View view) {

    }

    /**
     * Returns null past the end of items, and loadRow treats that as an empty column.
     */
    protected Object getItemAt(int position) {
        if (position > this.items.size() - 1) {
            return null;
        }
        return this.items.get(position);
    }

    protected int getItemKey(Object item, int position) {
        return position;
    }

    /**
     * Visible rows with header rows subtracted, with the first row clamped to 0. Example: 1
     * header, first visible 0 and last visible 4 give [0, 3]. When only headers are visible, the
     * last row becomes negative and the result is [-1, -1]. Returns null without a list view.
     */
    private int[] getVisibleRange() {

        if (this.listView == null)
            return null;

        int[] visibleRange = new int[2];
        int offset = this.listView.getHeaderViewsCount();

        visibleRange[0] = this.listView.getFirstVisiblePosition();
        visibleRange[1] = this.listView.getLastVisiblePosition();


        visibleRange[1] = visibleRange[1] - offset;

        if (visibleRange[1] >= 0) {
            visibleRange[0] = ((visibleRange[0] - offset) >= 0) ?
                    visibleRange[0] - offset : 0;
        } else {
            visibleRange[0] = visibleRange[1] = -1;
        }

        return visibleRange;
    }

    /**
     * A loaded bitmap is kept only if the item's slot still maps to the same key; otherwise a
     * newer item has reused the slot, and the bitmap is recycled.
     */
    protected void handleLoadMessage(Message message) {

        if (this.released) {
            return;
        }

        switch (message.what) {

            case LOAD_IMAGE_DONE:
                ItemImage item = (ItemImage) message.obj;
                if (item.item == null) {
                    break;
                }

                Integer index = this.cache.indexOfPosition(item.position);
                int key = this.getItemKey(item.item, item.position);

                if (index == null || key != index.intValue()) {
                    // the slot now holds another item, drop the loaded bitmap
                    if (item.bitmap != null) {
                        BitmapUtil.recycle(item.bitmap);
                        item.bitmap = null;
                    }

                    break;
                }

                if (item.bitmap != null) {
                    this.cache.putBitmap(Integer.valueOf(key), item.bitmap);
                    // item.position is the item index, so dividing it by the column count gives
                    // the row, which getView set as the row view's id. A row that is no longer
                    // attached isn't found, and only the cache keeps the bitmap.
                    int row = item.position / getColumnCount();
                    View view = listView.findViewById(row);
                    if(view != null) {
                        bindItem(row, view,
                                item.column, item.bitmap, item.item);
                    }
                }
                break;
        }
    }

    private void cancelLoadTask() {
        if (this.loadTask != null && !this.loadTask.isCancelled()) {
            this.loadTask.cancel(true);
        }
    }

    static class MessageHandler extends Handler {

        private AbsImageAdapter adapter = null;

        public MessageHandler(AbsImageAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public void handleMessage(Message message) {
            this.adapter.handleLoadMessage(message);
            super.handleMessage(message);
        }
    }

    /**
     * Built during field initialization with the no-argument Handler constructor, so it runs
     * messages on the looper of the thread that constructs the adapter; that thread must have a
     * looper.
     */
    private MessageHandler handler = new MessageHandler(this);

    protected void stopLoader() {

        if (this.loader == null)
            return;
        else
            this.loader.cancelPending();

    }

    /**
     * Column c of row position holds item index c + position * columns, so row 2 with 3 columns
     * covers items 6, 7 and 8. When no view is given, bitmaps are posted later to the row found by
     * id.
     */
    protected synchronized void loadRow(View view, int position) {

        if (this.released) {
            return;
        }

        int col = this.getColumnCount();

        for (int i = 0; i < col; ++i) {

            // 每行有col条数据
            int index = i + position * col;

            if (this.items == null)
                return;

            Object object = this.getItemAt(index);

            if (object == null) {
                if (view != null)
                    this.bindEmptyItem(position, view, i);
                continue;
            }

            Integer indexOf = this.cache.indexOfPosition(index);
            int key = this.getItemKey(object, index);

            // The first use of a slot only records the key. A different key means the slot is
            // being reused: the old key's bitmap is recycled unless a visible position still maps
            // to it. Example with 30 slots: item 35 reuses slot 5, which belonged to item 5.
            if (indexOf == null) {
                this.cache.putIndex(index, key);
            } else if (key != indexOf.intValue()) {
                int[] visibleRange = this.getVisibleRange();
                if (this.cache.isRecoverable(visibleRange, indexOf)) {
                    this.cache.recycleBitmap(indexOf);
                }
                this.cache.putIndex(index, key);
            }

            Bitmap cacheBitmap = this.cache.lookupBitmap(Integer.valueOf(key));

            if (cacheBitmap != null) {
                if (view != null)
                    this.bindItem(position, view, i, cacheBitmap, object);
                else
                    this.postBitmap(position, i, cacheBitmap, object);
                continue;
            }

            // Backward mode binds the item without an image and requests no download.
            if(this.getLoadMode() == LOAD_MODE_BACKWARD && view != null) {
                this.bindItem(position, view, i, null, object);
                continue;
            }

            // BitmapLoader.load only queues the request and returns null, so null is stored for
            // the key until LOAD_IMAGE_DONE delivers the real bitmap; lookupBitmap treats that
            // null as a miss.
            Bitmap loadBitmap = this.loadBitmap(view, index, i, object);
            this.cache.putBitmap(Integer.valueOf(key), loadBitmap);

            if (view != null) {
                this.bindItem(position, view, i, loadBitmap, object);
            } else if (loadBitmap != null) {
                // no row view given, bind later through the list
                this.postBitmap(position, i, loadBitmap, object);
            }
        }
    }

    /**
     * Deferred to the list's message queue; the row view is looked up by its id, which is the row
     * position, and nothing happens if it is gone.
     */
    protected void postBitmap(final int position, final int col, final Bitmap loadBitmap, final Object object) {
        this.listView.post(new Runnable() {

            @Override
            public void run() {
                View view = AbsImageAdapter.this.listView.findViewById(position);
                if (view == null) {
                    return;
                }
                bindItem(position, view, col, loadBitmap, object);
            }
        });
    }

    @Override
    public void onLoadSucceeded(ImageItem request) {
        Message msg = handler.obtainMessage();
        msg.obj = request;
        msg.what = LOAD_IMAGE_DONE;
        msg.sendToTarget();
    }

    @Override
    public void onLoadFailed(ImageItem request) {

    }

    protected static final int LOAD_MODE_NORMAL = 0;
    protected static final int LOAD_MODE_BACKWARD = 2;

    private static final int LOAD_IMAGE_DONE = 1;

    private int loadMode = LOAD_MODE_NORMAL;

    protected int count = 0;

    private boolean released = false;

    public abstract View newView(Context context, int row);

    protected Bitmap loadBitmap(View view, int position, int col, Object item) {
        ImageItem loadItem = this.loader.load(new ItemImage(view, position, col, item));

        return (loadItem != null) ? loadItem.bitmap : null;
    }

    public abstract void bindEmptyItem(int position, View view, int col);

    public abstract void bindItem(int position, View view, int col, Bitmap bitmap, Object object);

    public abstract String getCacheDirName();

    public abstract int getColumnCount();

    /**
     * A new view is built per row, ignoring the recycled one; the row index becomes the view id
     * that postBitmap and handleLoadMessage look for.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        if (this.released) {
            return null;
        }

        View newView = this.newView(activity, position);
        this.prepareView(newView);
        newView.setId(position);

        if (newView != null) {
            this.loadRow(newView, position);
        }

        return newView;
    }

    @Override
    public void notifyDataSetChanged() {
        // Pending loads and undelivered results are dropped, and the row count is recomputed
        // before observers are notified, so getCount already returns the new value.
        this.cancelLoadTask();
        this.stopLoader();
        this.handler.removeMessages(LOAD_IMAGE_DONE);
        this.updateCount();
        super.notifyDataSetChanged();
    }

    protected void startLoaderThread() {
        this.loader = new BitmapLoader(this.activity);

        this.loader.setListener(this);
        this.loader.setCacheDir(this.getCacheDirName());
        this.loader.start();
    }

    /**
     * Each slot, position modulo slotCount, remembers the key of the item last placed in it, while
     * bitmaps are stored by key.
     */
    class ImageCache {

        private Map<Integer, Bitmap> bitmaps;
        private Map<Integer, Integer> slotIndex;
        private int slotCount;

        public ImageCache(int slotCount) {
            this.slotIndex = new HashMap<Integer, Integer>();
            this.bitmaps = new HashMap<Integer, Bitmap>();

            // slotCount must be positive, since every slot lookup takes the position modulo it.
            this.slotCount = slotCount;
        }

        private Integer slotOf(int position) {
            return position % this.slotCount;
        }

        private Integer lookupIndex(Integer slot) {
            return (this.slotIndex.containsKey(slot)) ?
                    this.slotIndex.get(slot) : null;
        }

        private Bitmap lookupBitmap(Integer index) {
            return bitmaps.containsKey(index) ?
                    this.bitmaps.get(index) : null;
        }

        private Integer indexOfPosition(int position) {

            Integer slot = this.slotOf(position);
            return this.lookupIndex(slot);
        }

        private void recycleBitmap(Integer index) {

            Bitmap bitmap = this.lookupBitmap(index);
            if (bitmap == null)
                return;

            BitmapUtil.recycle(bitmap);
            this.bitmaps.remove(index);

        }

        public synchronized void clearAll() {
            recycleAll(this.bitmaps);
            this.slotIndex.clear();
        }

        public synchronized void putIndex(int position, int index) {

            Integer slot = this.slotOf(position);
            this.slotIndex.put(slot, index);
        }

        public synchronized void putBitmap(Integer index, Bitmap bitmap) {
            bitmaps.put(index, bitmap);
        }

        public synchronized void recycleAll(Map<Integer, Bitmap> map) {

            Set<Entry<Integer, Bitmap>> set = map.entrySet();
            Iterator<Entry<Integer, Bitmap>> iterator = set.iterator();

            while (iterator.hasNext()) {
                Bitmap value = iterator.next().getValue();
                BitmapUtil.recycle(value);
            }

            map.clear();
        }

        /**
         * Returns false if any item position in the given range of rows currently maps to the key,
         * meaning that bitmap is still needed on screen; a null range always allows recycling.
         */
        public synchronized boolean isRecoverable(int[] visibleRange, Integer index) {

            if (visibleRange == null)
                return true;

            for (int i = visibleRange[0] * getColumnCount(); i < (visibleRange[1] + 1) * getColumnCount(); ++i) {
                Integer indexPosition = indexOfPosition(i);

                if (indexPosition == null)
                    continue;

                if (indexPosition.equals(index)) {
                    Logger.debug("gamehome.AbsImageAdapter", "isRecoverable return false position = " + i);
                    return false;
                }
            }

            return true;
        }
    }
}
