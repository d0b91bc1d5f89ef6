/*
 * Runs a PollTask once a second on a java.util.Timer, starting at once, and passes listener,
 * enable and state calls to it while it runs. Before start() and after stop(), those calls do
 * nothing and getState() returns null.
 */
package com.qihoo.gamecenter.sdk.suspend.service;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 轮询类
 * 
 */
public class PollingTimer {

    private PollTask task;
    private Timer timer;
    private ScheduledExecutorService executor;
    private final Handler handler;
    private final Context context;

    public PollingTimer(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void start() {
        // A second start() while a task exists is ignored, so only one timer drives the task.
        if (task != null)
            return;
        if (task == null) {
            task = new PollTask(this.handler, this.context);
        }
        // A new Timer and task are made on each start because a cancelled Timer or TimerTask
        // cannot be scheduled again. stop() sets the task to null so that a later start() can
        // build them afresh.
        timer = new Timer();
        timer.schedule(task, 0L, 1000L);
    }

    public void addListener(StateListener listener) {
        if (task != null) {
            task.addListener(listener);
        }
    }

    public void setEnabled(boolean enabled) {

        if (task != null) {
            task.setEnabled(enabled);
        }
    }

    public String getState() {

        if (task != null) {
            return task.getState();
        }
        return null;
    }

    public void removeListener(StateListener listener) {
        if (task != null) {
            task.removeListener(listener);
        }
    }

    public void stop() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
        // 停止已调度的轮询任务
        if (task != null) {
            task.cancel();
            timer.cancel();
        }
        task = null;
    }
}
