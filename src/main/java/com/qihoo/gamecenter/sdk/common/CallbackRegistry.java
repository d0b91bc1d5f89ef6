package com.qihoo.gamecenter.sdk.common;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps callers' callbacks under ids, so that an id can travel in an intent to the activity that
 * answers.
 */
public class CallbackRegistry {

    private static final Map<Long, IDispatcherCallback> callbacks = new HashMap<Long, IDispatcherCallback>();
    private static long nextId = 1;

    public static synchronized long register(IDispatcherCallback callback) {
        long id = nextId++;
        callbacks.put(id, callback);
        return id;
    }

    public static synchronized IDispatcherCallback get(long id) {
        return callbacks.get(id);
    }
}
