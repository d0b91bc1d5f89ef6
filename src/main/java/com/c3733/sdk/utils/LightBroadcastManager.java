/*
 * Keeps receivers with their filters and delivers each sent intent to the matching ones on the
 * main thread. Receivers are handed the context that init stored, which is null until init runs.
 * Registration and delivery share the map under the instance lock.
 */
package com.c3733.sdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * In-process broadcasts between GameSDK and its core: a sent intent reaches every registered
 * receiver whose filter has its action, later, on the main looper.
 */
public final class LightBroadcastManager {

    private static final LightBroadcastManager INSTANCE = new LightBroadcastManager();

    /**
     * Keyed by receiver, so registering the same receiver again replaces its filter; LinkedHashMap
     * keeps delivery in registration order.
     */
    private final Map<BroadcastReceiver, IntentFilter> receivers = new LinkedHashMap<BroadcastReceiver, IntentFilter>();
    private Context context;

    public static LightBroadcastManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        receivers.put(receiver, filter);
    }

    public void sendBroadcast(final Intent intent) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Map<BroadcastReceiver, IntentFilter> copy;
                synchronized (LightBroadcastManager.this) {
                    // Delivery walks a snapshot taken under the lock, so a receiver may register
                    // others during onReceive without a ConcurrentModificationException; receivers
                    // added after the snapshot miss this intent.
                    copy = new LinkedHashMap<BroadcastReceiver, IntentFilter>(receivers);
                }
                for (Map.Entry<BroadcastReceiver, IntentFilter> entry : copy.entrySet()) {
                    if (entry.getValue().hasAction(intent.getAction())) {
                        entry.getKey().onReceive(context, intent);
                    }
                }
            }
        });
    }
}
