package com.zentero.qcoinpay.payview.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The coin-pay page frame, built in code: a loading panel with a hint. The module's pages show no dialog. */
public class PayView {

    private final FrameLayout root;
    private final LinearLayout loading;
    private final TextView hint;

    public PayView(Context context) {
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

    /** No page of this module opens a dialog over the frame. */
    public boolean isDialogShowing() {
        return false;
    }

    public void dismissDialog() {
    }

    /** Nothing is left over the activity: the frame opens no dialog. */
    public void release() {
    }
}
