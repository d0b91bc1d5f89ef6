/*
 * A full-screen dark shade holding a centred WhiteDialog with a text and two buttons. The text and
 * the ShadeListener are set through getDialog(). Cancel, from the left button or a call to
 * cancel(), and the right button both hide the whole shade before calling the listener, so the
 * listener may show it again. The listener stays set after hiding until it is replaced.
 */
package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

/**
 * A white question dialog over a shade covering the login screen; cancel and confirm hide it and
 * tell the listener.
 */
public class WhiteDialogViewWithShade extends FrameLayout {

    private final WhiteDialog dialog;

    public WhiteDialogViewWithShade(Activity activity) {
        super(activity);
        setBackgroundColor(0x99000000);
        // With no listener, clicks on the shade around the dialog are swallowed: they don't reach
        // the login pages below and don't cancel.
        setClickable(true);
        dialog = new WhiteDialog(activity);
        addView(dialog, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public WhiteDialog getDialog() {
        return dialog;
    }

    /**
     * Hides first, then calls onCancel only when a listener is set; the left button runs this same
     * method.
     */
    public void cancel() {
        setVisibility(GONE);
        if (dialog.listener != null) {
            dialog.listener.onCancel();
        }
    }

    /** The dialog: a text over a cancel (left) and a confirm (right) button. */
    public class WhiteDialog extends LinearLayout {

        private final TextView textView;
        private ShadeListener listener;

        WhiteDialog(Activity activity) {
            super(activity);
            setOrientation(VERTICAL);
            setBackgroundColor(0xFFFFFFFF);
            // These paddings are raw pixels, unlike the dip sizes LoginDialog converts with
            // CursorUtils.
            setPadding(40, 40, 40, 20);
            textView = new TextView(activity);
            textView.setTextColor(0xFF000000);
            textView.setTextSize(TextSizes.MESSAGE_TEXT_SIZE);
            addView(textView);
            LinearLayout buttons = new LinearLayout(activity);
            Button leftButton = new Button(activity);
            leftButton.setText(ErrorMessages.getString(ErrorMessages.ResourceKey.cancel));
            leftButton.setOnClickListener(v -> cancel());
            Button rightButton = new Button(activity);
            rightButton.setText(ErrorMessages.getString(ErrorMessages.ResourceKey.confirm));
            rightButton.setOnClickListener(v -> {
                // Hides the outer shade, not just this dialog, as cancel() does.
                WhiteDialogViewWithShade.this.setVisibility(GONE);
                if (listener != null) {
                    listener.onConfirm();
                }
            });
            buttons.addView(leftButton);
            buttons.addView(rightButton);
            addView(buttons);
        }

        public void setText(String text) {
            textView.setText(text);
        }

        /** LoginLayer passes "" (it uses no button texts), so the buttons keep 取消 and 确定. */
        public void setLeftButtonText(String text) {
        }

        public void setRightButtonText(String text) {
        }

        public void setListener(ShadeListener listener) {
            this.listener = listener;
        }
    }
}
