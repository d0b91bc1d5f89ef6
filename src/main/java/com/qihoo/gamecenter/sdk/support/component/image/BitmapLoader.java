/*
 * Fetches images asynchronously. load queues a request; on the main looper, each request starts a
 * worker thread that decodes the disk-cached file or downloads the image. The result returns to
 * the main looper, where the listener gets onLoadSucceeded or onLoadFailed. Although this is a
 * HandlerThread, its handler is bound to the main looper. Until onLooperPrepared creates that
 * handler, requests wait in pendingRequests under lock. setListener and setCacheDir should be
 * called before requests complete, since the workers and result handling use both.
 */
package com.qihoo.gamecenter.sdk.support.component.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.BitmapUtil;
import com.qihoo.gamecenter.sdk.common.util.NetworkUtil;
import com.qihoo.gamecenter.sdk.login.plugin.download.BitmapDownloader;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class BitmapLoader extends HandlerThread implements Handler.Callback {

    public interface LoadListener {
        void onLoadSucceeded(ImageItem item);

        void onLoadFailed(ImageItem item);
    }

    private final static String LOG_TAG = "game.box.BitmapLoader";
    private final static int MSG_LOAD_IMAGE = 1;
    private final static int MSG_LOAD_SUCCESS = 2;

    private final Context context;

    private LoadListener listener;

    public Handler handler;
    private String cacheDir;

    /**
     * Requests made before the handler exists; guarded by lock and flushed in onLooperPrepared.
     */
    private final ArrayList pendingRequests = new ArrayList();
    /**
     * URLs of requests handed to a worker; added and removed on the main looper.
     */
    private final ArrayList activeRequests = new ArrayList();
    private final Object lock = new Object();

    public BitmapLoader(Context context) {
        super(BitmapLoader.LOG_TAG);
        this.context = context;
    }

    /**
     * If memory runs out, decoding is retried once after a garbage-collection request; a second
     * OutOfMemoryError yields null, which is reported as a failed load.
     */
    private Bitmap decodeCached(ImageItem item, boolean returnHasOrig) {
        Bitmap bitmap;
        String cacheName = item.getCacheName();

        try {
            // The path is a plain concatenation, so cacheDir needs a trailing separator to match
            // the File(cacheDir, cacheName) that isCached checks.
            bitmap = BitmapUtil.decodeFile(this.cacheDir + cacheName, returnHasOrig);
        } catch (OutOfMemoryError err) {
            try {
                System.gc();
                bitmap = BitmapUtil.decodeFile(this.cacheDir + cacheName, returnHasOrig);
            } catch (OutOfMemoryError err2) {
                System.gc();
                bitmap = null;
            }
        }
        return bitmap;
    }

    private void sendMessage(int action, ImageItem item) {
        Message message = this.handler.obtainMessage();
        message.obj = item;
        message.what = action;
        message.sendToTarget();
    }

    private boolean isCached(ImageItem item) {

        if (this.cacheDir == null || "".equals(this.cacheDir))
            return false;

        String cacheName = item.getCacheName();
        if (cacheName == null || "".equals(cacheName))
            return false;
        return new File(this.cacheDir, cacheName).exists();
    }

    private Bitmap decodeCached(ImageItem item) {
        return this.decodeCached(item, false);
    }

    /**
     * Starts one new thread per request; exceptions are logged, and the item still completes with
     * whatever bitmap it has, where null means failure.
     */
    private void loadAsync(final ImageItem item) {
        this.activeRequests.add(item.getUrl());
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Bitmap bitmap = null;

                    if (BitmapLoader.this.isCached(item)) {
                        bitmap = BitmapLoader.this.decodeCached(item);
                    } else {
                        String url = item.getUrl();
                        String cacheName = item.getCacheName();
                        // When NetworkUtil.isAvailable reports false, the image is downloaded
                        // straight into memory and nothing is cached; otherwise it is saved to the
                        // cache file first and decoded from there.
                        if(!NetworkUtil.isAvailable()){
                        	bitmap = new BitmapDownloader(context).download(url, true);
                        }else{
                        	// 先下载，再从文件创建
                        	if (new BitmapDownloader(context).downloadToFile(url, new File(BitmapLoader.this.cacheDir, cacheName))) {
                            	bitmap = BitmapLoader.this.decodeCached(item);
                        	}
                        }
                    }
                    item.bitmap = bitmap;
                } catch (Exception e) {
                    Logger.error(LOG_TAG, "asyncLoadBitmap Exception", e);
                }
                BitmapLoader.this.sendMessage(MSG_LOAD_SUCCESS, item);
            }
        }).start();
    }

    /**
     * Both message kinds run on the main looper; returning true keeps Handler's own handleMessage
     * from running.
     */
    @Override
    public boolean handleMessage(Message message) {

        ImageItem item = (ImageItem) message.obj;
        switch (message.what) {

            case MSG_LOAD_IMAGE:
                this.loadAsync(item);
                break;
            case MSG_LOAD_SUCCESS:
                if (item.bitmap != null) {
                    this.listener.onLoadSucceeded(item);
                } else {
                    this.listener.onLoadFailed(item);
                }

                this.activeRequests.remove(item.getUrl());
                break;
        }
        return true;
    }

    /**
     * Always returns null, and the bitmap arrives later through the listener. The unlocked handler
     * check is a fast path; the locked recheck ensures that a request racing with onLooperPrepared
     * is either sent or queued before the flush.
     */
    public ImageItem load(ImageItem item) {

        if (TextUtils.isEmpty(item.getUrl()))
            return null;

        if (this.handler != null) {
            this.sendMessage(MSG_LOAD_IMAGE, item);
            return null;
        }

        synchronized (this.lock) {

            if (this.handler != null) {
                this.sendMessage(MSG_LOAD_IMAGE, item);
            } else {
                this.pendingRequests.add(item);
            }

        }

        return null;
    }

    /**
     * Removes only queued load messages or pending requests; workers that have already started
     * still finish and report.
     */
    public void cancelPending() {

        if (this.handler != null) {
            this.handler.removeMessages(MSG_LOAD_IMAGE);
            return;
        }

        synchronized (this.lock) {
            if (this.handler != null) {
                this.handler.removeMessages(MSG_LOAD_IMAGE);
            } else {
                this.pendingRequests.clear();
            }
        }
    }

    public void setListener(LoadListener listener) {
        this.listener = listener;
    }

    public void setCacheDir(String cacheDir) {
        this.cacheDir = cacheDir;
    }

    @Override
    protected void onLooperPrepared() {
        super.onLooperPrepared();
        synchronized (this.lock) {

            if (this.handler == null) {

                // Bound to the main looper, not this thread's, so request dispatch and listener
                // calls all run on the main thread.
                this.handler = new Handler(Looper.getMainLooper(), this);
                if (this.pendingRequests != null && this.pendingRequests.size() > 0) {

                    Iterator pending = this.pendingRequests.iterator();

                    while (pending.hasNext()) {
                        ImageItem item = (ImageItem) pending.next();
                        this.sendMessage(MSG_LOAD_IMAGE, item);
                    }
                    this.pendingRequests.clear();
                }
            }
        }
    }

    @Override
    public boolean quit() {
        return super.quit();
    }

}
