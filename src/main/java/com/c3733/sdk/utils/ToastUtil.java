package com.c3733.sdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/** Short toasts of the SDK, shown on the main looper with the SDK's application context. */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void showShortToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SdkEnvironment.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
