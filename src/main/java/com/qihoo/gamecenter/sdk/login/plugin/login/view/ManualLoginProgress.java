/*
 * A full-screen translucent panel with a spinner and a text, shown by LoginDialog while a request
 * or the login completion runs and hidden when the reply comes or the page calls showMessage.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

/**
 * The progress shown over the login pages while a request runs; it takes the touches meanwhile.
 */
public class ManualLoginProgress extends LinearLayout {

    private final TextView messageView;

    public ManualLoginProgress(Context context, String packageName) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x66000000);
        // It has no click listener, so touches stop here without any action.
        setClickable(true);
        addView(new ProgressBar(context));
        messageView = new TextView(context);
        messageView.setTextColor(0xFFFFFFFF);
        messageView.setTextSize(TextSizes.MESSAGE_TEXT_SIZE);
        addView(messageView);
    }

    /** Shows the progress with message. */
    public void setMessage(String message) {
        messageView.setText(message);
        // Setting the text and showing the panel in one call means a later request, after a hide,
        // shows again with its own text.
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /**
     * Same as hide; the old text stays until the next setMessage replaces it.
     */
    public void stop() {
        hide();
    }
}
