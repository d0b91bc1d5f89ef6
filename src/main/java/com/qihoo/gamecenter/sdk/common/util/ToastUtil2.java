/*
 * Shows toasts from any thread by posting the work to the main looper; the short form uses a short
 * duration at the bottom of the screen.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Short toasts, shown from any thread.
 */
public class ToastUtil2 {

    public static void show(Context context, String text) {
        show(context, text, Toast.LENGTH_SHORT, Gravity.BOTTOM);
    }

    public static void show(final Context context, final String text, final int duration, final int gravity) {
        // The toast is built inside the posted Runnable, so the caller's thread never touches the
        // view.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context, text, duration);
                // Horizontal centring is always added to the given gravity, so BOTTOM becomes
                // bottom-centre, with no offsets.
                toast.setGravity(gravity | Gravity.CENTER_HORIZONTAL, 0, 0);
                toast.show();
            }
        });
    }
}
