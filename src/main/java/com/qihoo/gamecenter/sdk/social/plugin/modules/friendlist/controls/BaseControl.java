/*
 * Base of the friend list screens: onCreateControl builds the whole view tree in code and sets it
 * as the activity's content. The order there matters: prepareData runs first, then the title bar
 * is built, then the subclass's createContentView. A subclass can therefore load data before any
 * views exist, but can call setTitle or addTitleBarView only once the title bar has been built.
 * The root is a vertical layout: a 48dp title bar, with the content filling the remaining height.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.controls;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.login.plugin.ActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;

/**
 * A screen of the friend list module: a title bar (close button, title, extra views) above the
 * content the subclass builds. Close runs onCloseControl, which finishes the activity.
 */
public abstract class BaseControl extends ActivityControl {

    public Activity activity;
    public Intent intent;

    private LinearLayout titleBar;
    private TextView titleView;

    public BaseControl(ActivityContainer container, Intent intent) {
        super(container);
        // The cast needs the container to be an Activity. Any other ActivityContainer makes the
        // constructor throw ClassCastException.
        this.activity = (Activity) container;
        this.intent = intent;
    }

    protected abstract View createContentView(Context context);

    protected void prepareData() {
    }

    @Override
    public void onCreateControl(Bundle savedInstanceState) {
        super.onCreateControl(savedInstanceState);
        // This runs before any view exists, so prepareData must not touch titleBar or titleView.
        prepareData();
        titleBar = new LinearLayout(activity);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.parseColor("#ff7e00"));
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.CENTER);
        int padding = CursorUtils.dipToPx(activity, 12);
        close.setPadding(padding, 0, padding, 0);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button goes through the overridable method, so a subclass can change
                // what closing does.
                onCloseControl();
            }
        });
        titleBar.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        titleView = new TextView(activity);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        // Zero width with weight 1 lets the title fill the space between the close button and any
        // title bar views added later.
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                CursorUtils.dipToPx(activity, 48)));
        // Zero height with weight 1 gives the content all of the height below the 48dp bar.
        root.addView(createContentView(activity), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        activity.setContentView(root);
    }

    protected void setTitle(CharSequence title) {
        // titleView is null until onCreateControl has run, so an earlier call throws
        // NullPointerException.
        titleView.setText(title);
    }

    protected void addTitleBarView(View view) {
        // Each view is appended after the title, so added views line up on the right in the order
        // they were added.
        titleBar.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    protected void onCloseControl() {
        activity.finish();
    }
}
