/*
 * Routes SDK calls. init stores the channel and starts the cloud login manager. invokeActivity
 * registers the callback and starts the intent's screen. execute passes every function code except
 * 2053 to a new SocialDispatcher. Code 2053 is handled on the main thread: it starts the suspend
 * manager only while floatStarted is false, and a user-change listener clears that flag.
 */
package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.UserStateNotifier;
import com.qihoo.gamecenter.sdk.common.config.CookieConfig;
import com.qihoo.gamecenter.sdk.common.util.SystemUtils;
import com.qihoo.gamecenter.sdk.login.plugin.coolcloud.CoolCloudLoginManager;
import com.qihoo.gamecenter.sdk.social.plugin.SocialDispatcher;
import com.qihoo.gamecenter.sdk.suspend.service.SuspendManager;

/**
 * The channel SDK's entry: games and the channel reach every screen and task through it by the
 * intent's function_code. invokeActivity opens a screen in ContainerActivity, execute runs a task
 * (2053 starts the float manager once; a user change resets it, so the next 2053 starts it again).
 */
public class Matrix {

    /**
     * Set by the 2053 runnable and cleared by FLOAT_RESET. While it is true, a 2053 call only
     * answers its callback.
     */
    private static boolean floatStarted;

    private static final UserStateNotifier.Listener FLOAT_RESET = new UserStateNotifier.Listener() {
        @Override
        public void onUserChanged() {
            floatStarted = false;
        }
    };

    public static void init(Activity activity) {
        CookieConfig.setChannel(SystemUtils.getChannel(activity));
        CoolCloudLoginManager.getInstance().init(activity);
    }

    public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback) {
        // Only the registry's id for the callback goes into the intent, as callback_id, so the
        // started screen can find the callback and answer it.
        intent.putExtra("callback_id", CallbackRegistry.register(callback));
        // Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from a context that is not an
        // activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void execute(final Context context, Intent intent, final IDispatcherCallback callback) {
        // A missing function_code reads as 0 and goes to SocialDispatcher like any other non-2053
        // code.
        int functionCode = intent.getIntExtra("function_code", 0);
        if (functionCode != 2053) {
            new SocialDispatcher().execute(context, functionCode, intent, callback);
            return;
        }
        // Posting to the main looper runs the check and the start on the UI thread, so the
        // callback answers after execute has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!floatStarted) {
                    floatStarted = true;
                    // The listener is registered each time the manager starts, including after a
                    // reset.
                    UserStateNotifier.getInstance().register(FLOAT_RESET);
                    SuspendManager.getInstance(context).onCreate();
                }
                if (callback != null) {
                    callback.onFinished("{\"errno\":0,\"errmsg\":\"ok\"}");
                }
            }
        });
    }
}
