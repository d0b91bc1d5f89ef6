/*
 * Runs inside a host activity container: it casts the container to Activity, sets the orientation,
 * drops the title bar, and then installs a control whose onCreateControl builds the page. The page
 * shows a fixed title, up to two guide texts taken from the intent, and one button. The button
 * stores the checked flag in FloatPrefs, sends the finish JSON to the caller and finishes the
 * activity.
 */
package com.qihoo.gamecenter.sdk.suspend.floatguid;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActionRegistry;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ControllableActivity;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;

/**
 * The float-permission guide (2082): shows the guide texts it is sent (g_uitype, key_contt1,
 * key_contt2); closing marks the guide as checked, answers the caller and finishes.
 */
public class FloatGuideLauncher implements ActionRegistry.ActivityAction {

    @Override
    public void run(ActivityContainer container, final Intent intent) {
        final Activity activity = (Activity) container;
        CursorUtils.setScreenOrientation(intent.getBooleanExtra("screen_orientation", false), activity);
        // requestWindowFeature has to run before any content is set, so it happens here, ahead of
        // the setContentView in onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((ControllableActivity) activity).setActivityControl(new BaseActivityControl(container) {
            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                int padding = CursorUtils.dipToPx(activity, 16);
                LinearLayout page = new LinearLayout(activity);
                page.setOrientation(LinearLayout.VERTICAL);
                page.setBackgroundColor(Color.WHITE);
                page.setPadding(padding, padding, padding, padding);
                TextView title = new TextView(activity);
                title.setText("开启悬浮窗权限");
                title.setTextColor(Color.BLACK);
                title.setTextSize(18);
                page.addView(title);
                // A g_uitype of 1 numbers the texts as steps; any other value, including a missing
                // one (default 0), shows them unnumbered.
                boolean steps = intent.getIntExtra("g_uitype", 0) == 1;
                String[] texts = {intent.getStringExtra("key_contt1"), intent.getStringExtra("key_contt2")};
                // Missing or empty texts are skipped, but the number comes from the array index.
                // In step mode, if only key_contt2 is set, its single line reads "2. ...".
                for (int i = 0; i < texts.length; i++) {
                    if (TextUtils.isEmpty(texts[i])) {
                        continue;
                    }
                    TextView text = new TextView(activity);
                    text.setText(steps ? (i + 1) + ". " + texts[i] : texts[i]);
                    text.setTextColor(Color.DKGRAY);
                    // Half the page padding goes above each text: 16 dp becomes 8 dp.
                    text.setPadding(0, padding / 2, 0, 0);
                    page.addView(text);
                }
                Button close = new Button(activity);
                close.setText("我知道了");
                close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // In this code only the button marks the guide as checked and answers the
                        // caller; the control does not override back handling.
                        FloatPrefs.setFloatChecked(activity, true);
                        ((ControllableActivity) activity).execCallback("{\"errno\":0,\"errmsg\":\"finish\"}");
                        activity.finish();
                    }
                });
                page.addView(close);
                activity.setContentView(page);
            }
        });
    }
}
