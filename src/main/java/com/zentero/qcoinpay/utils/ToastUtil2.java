package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.widget.Toast;

/** Short toasts of the coin-pay module, optionally at a screen edge (Gravity value). */
public final class ToastUtil2 {

    private ToastUtil2() {
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showAt(Context context, String text, int gravity) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, 0);
        toast.show();
    }
}
