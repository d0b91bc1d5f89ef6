package com.zentero.qcoinpay.payview.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The coin-pay page frame, built in code: a loading panel with a hint, and a message dialog. */
public class PayView {

    private final Context context;
    private final FrameLayout root;
    private final LinearLayout loading;
    private final TextView hint;
    private Dialog dialog;

    public PayView(Context context) {
        this.context = context;
        root = new FrameLayout(context);
        loading = new LinearLayout(context);
        loading.setOrientation(LinearLayout.VERTICAL);
        loading.setGravity(Gravity.CENTER);
        loading.addView(new ProgressBar(context));
        hint = new TextView(context);
        loading.addView(hint);
        loading.setVisibility(View.GONE);
        root.addView(loading, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return root;
    }

    public void showLoadingWithHint(String text) {
        hint.setText(text);
        loading.setVisibility(View.VISIBLE);
    }

    public void showDefaultLoading() {
        showLoadingWithHint("正在加载，请稍候…");
    }

    public void hideLoading() {
        loading.setVisibility(View.GONE);
    }

    public boolean isLoadingShowing() {
        return loading.getVisibility() == View.VISIBLE;
    }

    /** A message with an OK button over the page. */
    public void showDialog(String message) {
        dismissDialog();
        dialog = new AlertDialog.Builder(context).setMessage(message).setPositiveButton("确定", null).create();
        dialog.show();
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** Closes what the page still shows over the activity (the dialog). */
    public void release() {
        dismissDialog();
    }
}
