package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.Intent;

/**
 * The two kinds of function a dispatcher starts: a screen that installs its control in the
 * container activity, and a task that answers its callback once.
 */
public class ActionRegistry {

    public interface ActivityAction {
        void run(ActivityContainer container, Intent intent);
    }

    public interface Action {
        void run(Context context, Intent intent, IDispatcherCallback callback);
    }
}
