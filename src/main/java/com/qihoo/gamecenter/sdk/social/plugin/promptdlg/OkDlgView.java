/*
 * Builds a white, vertically stacked prompt: the title and content texts come first, then a
 * horizontal row that addButton fills. Each button sends its fixed answer string to the
 * ControllableActivity's callback and then finishes the activity, so the dialog ends on the first
 * tap. Subclasses add more buttons after the constructor, once the row exists.
 */
package com.qihoo.gamecenter.sdk.social.plugin.promptdlg;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ControllableActivity;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;

/**
 * Prompt dialog (531) with one button: the extras "dlg_title" and "dlg_content" above "确定", which
 * answers "true" and closes.
 */
public class OkDlgView extends LinearLayout {

    private final Activity activity;
    /**
     * Row for every button; it is added after both texts, so the buttons sit below them.
     */
    private final LinearLayout buttons;

    public OkDlgView(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        int padding = CursorUtils.dipToPx(activity, 16);
        setPadding(padding, padding, padding, padding);
        addText(intent.getStringExtra("dlg_title"), 18);
        addText(intent.getStringExtra("dlg_content"), 15);
        buttons = new LinearLayout(activity);
        addView(buttons);
        addButton("确定", "true");
    }

    private void addText(String text, float size) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(Color.parseColor("#333333"));
        // 12dp below each text separates the title, the content and the button row.
        view.setPadding(0, 0, 0, CursorUtils.dipToPx(activity, 12));
        addView(view);
    }

    /** A button that answers the caller with answer and closes the dialog. */
    protected void addButton(String text, final String answer) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ControllableActivity) activity).execCallback(answer);
                // Finishing after the callback closes the dialog on every button, whatever answer
                // it gave.
                activity.finish();
            }
        });
        buttons.addView(button);
    }
}
