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

    public PollingTimer(Context paramContext, Handler paramHandler) {
        this.context = paramContext;
        this.handler = paramHandler;
    }

    public void start() {
        if (task != null)
            return;
        if (task == null) {
            task = new PollTask(this.handler, this.context);
        }
        timer = new Timer();
        timer.schedule(task, 0L, 1000L);
    }

    public void addListener(StateListener paramStateListener) {
        if (task != null) {
            task.addListener(paramStateListener);
        }
    }

    public void setEnabled(boolean paramBoolean) {

        if (task != null) {
            task.setEnabled(paramBoolean);
        }
    }

    public String getState() {

        if (task != null) {
            return task.getState();
        }
        return null;
    }

    public void removeListener(StateListener paramStateListener) {
        if (task != null) {
            task.removeListener(paramStateListener);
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
