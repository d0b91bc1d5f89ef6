/*
 * Holds one process-wide list of listeners and calls each of them, on the caller's thread, when
 * notifyUserChanged runs.
 */
package com.qihoo.gamecenter.sdk.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the signed-in user changes.
 */
public class UserStateNotifier {

    public interface Listener {
        void onUserChanged();
    }

    private static final UserStateNotifier instance = new UserStateNotifier();
    private final List<Listener> listeners = new ArrayList<Listener>();

    public static UserStateNotifier getInstance() {
        return instance;
    }

    public synchronized void register(Listener listener) {
        // Registering a listener already present does nothing, so it is told once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void notifyUserChanged() {
        List<Listener> copy;
        synchronized (this) {
            // Listeners run on a copy taken under the lock, so a listener may register others
            // without breaking the loop, and no lock is held while they run.
            copy = new ArrayList<Listener>(listeners);
        }
        for (Listener listener : copy) {
            listener.onUserChanged();
        }
    }
}
