/*
 * Each run, on the Timer's thread, reads the first process marked IMPORTANCE_FOREGROUND and
 * compares it with the last state. Only a change is stored and handed through the handler to every
 * registered listener.
 */
package com.qihoo.gamecenter.sdk.suspend.service;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One poll of the foreground state (the foreground process of this app, "" when in the
 * background); a change is posted through the handler to the listeners.
 */
public class PollTask extends TimerTask {

    private final Handler handler;
    private final Context context;
    /**
     * Copy-on-write, so listeners may be added or removed while the handler thread iterates over
     * them.
     */
    private final List<StateListener> listeners = new CopyOnWriteArrayList<StateListener>();
    private volatile boolean enabled = true;
    private volatile String state;

    public PollTask(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    public void addListener(StateListener listener) {
        listeners.add(listener);
    }

    public void removeListener(StateListener listener) {
        listeners.remove(listener);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getState() {
        return state;
    }

    @Override
    public void run() {
        // A disabled run leaves state as it was, so a change made meanwhile is posted on the first
        // run after re-enabling.
        if (!enabled) {
            return;
        }
        final String current = readState();
        // state starts null and readState never returns null, so the first run always posts, even
        // "" for the background.
        if (current.equals(state)) {
            return;
        }
        state = current;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : listeners) {
                    // Listeners get the value captured at this poll, which may be older than state
                    // if a later poll ran before this post.
                    listener.onStateChanged(current);
                }
            }
        });
    }

    private String readState() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return process.processName;
                }
            }
        }
        return "";
    }
}
