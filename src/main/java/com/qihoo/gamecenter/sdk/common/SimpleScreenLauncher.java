/*
 * Builds a title-only screen in the container activity by installing a control that lays out a
 * title and a close button in onCreateControl. The button and back both go through
 * onBackPressedControl, which answers the caller and then finishes. run must be called from the
 * container's onCreate before any content is set, since requestWindowFeature throws once content
 * exists.
 */
package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A screen that shows only its title bar; the close button and back answer the caller
 * {"errno":0,"errmsg":"finish"} and close the screen.
 */
public class SimpleScreenLauncher implements ActionRegistry.ActivityAction {

    private final String title;

    public SimpleScreenLauncher(String title) {
        this.title = title;
    }

    @Override
    public void run(ActivityContainer container, Intent intent) {
        final Activity activity = (Activity) container;
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((ControllableActivity) activity).setActivityControl(new BaseActivityControl(container) {
            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                LinearLayout bar = new LinearLayout(activity);
                bar.setBackgroundColor(Color.WHITE);
                bar.setGravity(Gravity.CENTER_VERTICAL);
                TextView titleView = new TextView(activity);
                titleView.setText(title);
                titleView.setTextColor(Color.BLACK);
                // Width 0 with weight 1 lets the title take all the room the close button leaves,
                // which pushes the button to the right end.
                bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                Button close = new Button(activity);
                close.setText("关闭");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The button reuses the back path, so both ways of leaving send the same
                        // finish answer.
                        onBackPressedControl();
                    }
                });
                bar.addView(close);
                activity.setContentView(bar);
            }

            @Override
            public void onBackPressedControl() {
                ((ControllableActivity) activity).execCallback("{\"errno\":0,\"errmsg\":\"finish\"}");
                activity.finish();
            }
        });
    }
}
