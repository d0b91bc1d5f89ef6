/*
 * A FrameLayout that has no children until init builds them: a centered spinner with text, and a
 * full-size message TextView. showLoading, showError and hide make the whole view visible or gone
 * and switch which child shows. A tap on the message first calls showLoading and then the retry
 * listener, but only when a listener is set.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Covers a list while its first page loads: a spinner, or a message (network or data error) that
 * retries when tapped.
 */
public class OnlineLoadingView extends FrameLayout {

    public interface OnRetryListener {
        void onRetry();
    }

    private View loading;
    private TextView message;
    private OnRetryListener retryListener;

    public OnlineLoadingView(Context context) {
        super(context);
    }

    /**
     * Must be called once before showLoading or showError, because both use loading and message,
     * which stay null until init runs.
     */
    public void init() {
        setBackgroundColor(Color.WHITE);
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.addView(new ProgressBar(getContext()));
        TextView text = new TextView(getContext());
        text.setText("正在加载，请稍候…");
        text.setTextColor(Color.parseColor("#666666"));
        box.addView(text);
        loading = box;
        addView(loading, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        message = new TextView(getContext());
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.parseColor("#666666"));
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing and the message stays on screen.
                if (retryListener != null) {
                    showLoading();
                    retryListener.onRetry();
                }
            }
        });
        addView(message, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        showLoading();
    }

    public void showLoading() {
        // The view itself is made visible as well, because hide may have set it to gone.
        setVisibility(View.VISIBLE);
        loading.setVisibility(View.VISIBLE);
        message.setVisibility(View.GONE);
    }

    public void showNetworkError() {
        showError("网络不给力，点击重试");
    }

    public void showError(String text) {
        setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        message.setText(text);
        message.setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * This takes an OnRetryListener, so it overloads View's setOnClickListener instead of
     * replacing it. Only a tap on the message leads to a retry.
     */
    public void setOnClickListener(OnRetryListener listener) {
        retryListener = listener;
    }
}
