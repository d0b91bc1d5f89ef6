package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.app.Activity;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.login.plugin.login.LoginController;
import com.qihoo.gamecenter.sdk.login.plugin.theme.ThemeHelper;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.TextSizes;

import java.util.Map;

import org.json.JSONObject;

/**
 * A page of the login screen: a titled panel of inputs and buttons. It runs the page's server
 * calls with the progress shown, and shows a refusal's message on the page.
 */
public class LoginDialog extends LinearLayout {

    protected final Activity activity;
    protected final LoginViewCallback callback;
    private final TextView messageView;
    private ManualLoginProgress progress;
    private boolean processing;

    protected LoginDialog(Activity activity, LoginViewCallback callback, String title) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        setOrientation(VERTICAL);
        int padding = CursorUtils.dipToPx(activity, 16);
        setPadding(padding, padding, padding, padding);
        ThemeHelper.getInstance(activity).setBackground(this, 0xC000002A);
        addText(title).setTextSize(TextSizes.BUTTON_TEXT_SIZE);
        messageView = addText("");
        messageView.setTextColor(0xFFD03030);
        setVisibility(GONE);
    }

    public void setManualLoginProgress(ManualLoginProgress progress) {
        this.progress = progress;
    }

    public void show(Map<String, String> data) {
        setMessage("");
        setVisibility(VISIBLE);
    }

    public void hide() {
        setVisibility(GONE);
    }

    /** A screen started from this page came back: the page takes input again. */
    public void refresh() {
        showMessage("");
    }

    public boolean isProcessing() {
        return processing;
    }

    /** Ends a running request and shows message on the page. */
    public void showMessage(String message) {
        processing = false;
        if (progress != null) {
            progress.hide();
        }
        setMessage(message);
    }

    /** An empty message takes no line, so the page stays short. */
    private void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(message.isEmpty() ? GONE : VISIBLE);
    }

    protected TextView addText(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setTextColor(0xFF333333);
        view.setTextSize(TextSizes.MESSAGE_TEXT_SIZE);
        addView(view);
        return view;
    }

    protected EditText addInput(String hint, boolean password) {
        EditText input = new EditText(activity);
        input.setHint(hint);
        input.setSingleLine(true);
        input.setTextSize(TextSizes.MESSAGE_TEXT_SIZE);
        input.setInputType(password ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT);
        addView(input, new LayoutParams(CursorUtils.dipToPx(activity, 260), LayoutParams.WRAP_CONTENT));
        return input;
    }

    /** A main (confirm-coloured) or secondary (cancel-coloured) button. */
    protected Button addButton(String text, boolean main, OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextSize(TextSizes.BUTTON_TEXT_SIZE);
        button.setTextColor(main ? 0xFFFFFFFF : 0xFF000000);
        ThemeHelper.getInstance(activity).setButtonBackground(button,
                main ? 0xC0000015 : 0xC000001C, main ? 0xC0000016 : 0xC000001D, 0);
        button.setOnClickListener(listener);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = CursorUtils.dipToPx(activity, 6);
        addView(button, params);
        return button;
    }

    /** Posts the form (name, value, ...) to the account server with the progress shown. */
    protected void request(String path, LoginController.ReplyListener listener, String... nameValues) {
        if (processing) {
            return;
        }
        processing = true;
        setMessage("");
        if (progress != null) {
            progress.setMessage("请稍候...");
        }
        LoginController.getInstance(activity).post(path, reply -> {
            processing = false;
            if (progress != null) {
                progress.hide();
            }
            listener.onReply(reply);
        }, nameValues);
    }

    /** True for an accepted reply; a refused one shows its message. */
    protected boolean accepted(JSONObject reply) {
        if (reply.optInt("errno", -1) == 0) {
            return true;
        }
        showMessage(reply.optString("errmsg"));
        return false;
    }

    /** Ends the login with the signed-in user of an accepted login reply. */
    protected void completeLogin(JSONObject reply) {
        processing = true;
        if (progress != null) {
            progress.setMessage("正在登录...");
        }
        LoginController.getInstance(activity).completeLogin(reply.optJSONObject("data"), this);
    }

    protected static String text(EditText input) {
        return input.getText().toString().trim();
    }
}
