/*
 * Builds a vertical view with a title bar and a close button that calls the listener, and below
 * them a scrolling list that loadMessages fills. The expected order is init to show the loading
 * line, setExpandMsg if wanted, then loadMessages; the reply replaces the list with message rows
 * or with one error line. destroy sets a flag that makes a late reply return without touching the
 * views.
 */
package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.config.CookieConfig;
import com.qihoo.gamecenter.sdk.common.http.FormRequest;
import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's system messages, fetched from the server with the login cookie; a tap on a
 * title shows or hides its text. The close button tells the listener.
 */
public class SystemMessageWindow extends LinearLayout {

    public interface WindowCloseListener {
        void onWindowCloseClick();
    }

    private static final String LIST_URL = "https://msg.sdk.example/sysmsg/list";

    private final Activity activity;
    private final LinearLayout list;
    /**
     * Read only when show builds the rows, so it must be set before the reply arrives; changing it
     * later does not reopen rows that are already built.
     */
    private String expandMsg;
    /**
     * volatile so the callback's thread sees the value that destroy writes.
     */
    private volatile boolean destroyed;

    public SystemMessageWindow(Activity activity, final WindowCloseListener listener) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(activity);
        title.setText("系统消息");
        title.setTextColor(Color.BLACK);
        bar.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button close = new Button(activity);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onWindowCloseClick();
            }
        });
        bar.addView(close);
        addView(bar);

        ScrollView scroll = new ScrollView(activity);
        list = new LinearLayout(activity);
        list.setOrientation(VERTICAL);
        scroll.addView(list);
        // A height of 0 with weight 1 makes the scroll area take all the space below the bar.
        addView(scroll, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    /** Empties the list and shows that it is loading. */
    public void init() {
        list.removeAllViews();
        list.addView(text("正在加载...", Color.GRAY));
    }

    /** The id of the message to show opened; null for none. */
    public void setExpandMsg(String msgId) {
        this.expandMsg = msgId;
    }

    public void loadMessages() {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new CursorUtils.NameValuePair2("qid", CookieConfig.getUid()));
        FormRequest.post(activity, LIST_URL, params, new HttpCallback() {
            @Override
            public void onResult(int code, String msg, JSONObject content) {
                if (destroyed) {
                    return;
                }
                // data is used only when a reply exists and its errno is exactly 0; a missing
                // errno defaults to -1 and counts as failure. For example
                // {"errno":0,"data":{"messages":[]}} shows the empty notice,
                // {"errno":5,"errmsg":"x"} shows "x", and a null reply shows the fixed retry text.
                JSONObject data = content == null || content.optInt("errno", -1) != 0 ? null : content.optJSONObject("data");
                if (data != null) {
                    show(data.optJSONArray("messages"), null);
                } else {
                    show(null, content != null && !TextUtils.isEmpty(content.optString("errmsg"))
                            ? content.optString("errmsg") : "消息加载失败，请稍后重试");
                }
            }
        });
    }

    /**
     * Always clears the list first, so each call fully replaces what init or an earlier reply
     * showed. A null array shows only the red error line, an empty array shows the placeholder,
     * and otherwise each message gets a title row followed by a body row.
     */
    private void show(JSONArray messages, String error) {
        list.removeAllViews();
        if (messages == null) {
            list.addView(text(error, Color.RED));
            return;
        }
        if (messages.length() == 0) {
            list.addView(text("暂无系统消息", Color.GRAY));
        }
        for (int i = 0; i < messages.length(); i++) {
            JSONObject msg = messages.optJSONObject(i);
            final TextView body = text(msg.optString("content"), Color.DKGRAY);
            // A body starts open only for the message whose id equals expandMsg. When expandMsg is
            // null, no body starts open, because optString returns "" and never null.
            body.setVisibility(msg.optString("id").equals(expandMsg) ? VISIBLE : GONE);
            // The head text is the title, two spaces, then the time; missing fields become empty
            // strings.
            TextView head = text(msg.optString("title") + "  " + msg.optString("time"), Color.BLACK);
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each head toggles only its own body, so several bodies can be open at once.
                    body.setVisibility(body.getVisibility() == VISIBLE ? GONE : VISIBLE);
                }
            });
            list.addView(head);
            list.addView(body);
        }
    }

    private TextView text(String value, int color) {
        TextView view = new TextView(activity);
        // 8 dp of padding, converted to pixels for the screen's density.
        int pad = CursorUtils.dipToPx(activity, 8);
        view.setPadding(pad, pad, pad, pad);
        view.setText(value);
        view.setTextColor(color);
        return view;
    }

    /** Drops a reply that arrives after the window is gone. */
    public void destroy() {
        destroyed = true;
    }
}
