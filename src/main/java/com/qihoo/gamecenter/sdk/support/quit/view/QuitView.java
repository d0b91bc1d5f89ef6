/*
 * Builds a full-size frame holding a centered 300dp white panel with an X button, a question and
 * two equal buttons. Every button routes to handleClose with a fixed which and label; handleClose
 * turns them into JSON, sends it to the ControllableActivity's callback and finishes the activity.
 */
package com.qihoo.gamecenter.sdk.support.quit.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ControllableActivity;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The quit panel: continue (or X) answers {"which":0,...}, exit answers {"which":1,...}; either
 * closes the screen.
 */
public class QuitView extends FrameLayout {

    public QuitView(final Activity activity, Intent intent) {
        super(activity);
        setBackgroundColor(0x99000000);

        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setBackgroundColor(Color.WHITE);
        int pad = CursorUtils.dipToPx(activity, 16);
        panel.setPadding(pad, pad / 2, pad, pad);

        // X gives the same which as continue, 0; only the label tells them apart.
        Button close = button(activity, "X", 0, "返回键/X关闭");
        // Gravity.END in the layout params puts X at the panel's trailing edge.
        panel.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.END));

        TextView message = new TextView(activity);
        message.setText("确定要退出游戏吗？");
        message.setTextColor(Color.BLACK);
        message.setGravity(Gravity.CENTER);
        message.setPadding(0, pad / 2, 0, pad);
        panel.addView(message);

        LinearLayout buttons = new LinearLayout(activity);
        // Width 0 with weight 1 on both buttons splits the row evenly between them.
        buttons.addView(button(activity, "继续游戏", 0, "继续游戏"),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(button(activity, "退出游戏", 1, "退出游戏"),
                new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        panel.addView(buttons);

        // 300dp wide, as tall as its content, centered in the frame.
        addView(panel, new LayoutParams(CursorUtils.dipToPx(activity, 300), LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
    }

    /**
     * Creates a button whose click calls handleClose with this which and label, fixed when the
     * button is made.
     */
    private Button button(final Activity activity, String text, final int which, final String label) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleClose(activity, which, label);
            }
        });
        return button;
    }

    /** Answers the caller {"which":which,"label":label} and closes the activity. */
    public void handleClose(Activity activity, int which, String label) {
        JSONObject json = new JSONObject();
        try {
            // Example: the exit button gives {"which":1,"label":"退出游戏"}; if put fails, the answer
            // still goes out with whatever was set.
            json.put("which", which);
            json.put("label", label);
        } catch (JSONException e) {
            Logger.error("QuitView", "build answer", e);
        }
        ((ControllableActivity) activity).execCallback(json.toString());
        activity.finish();
    }
}
