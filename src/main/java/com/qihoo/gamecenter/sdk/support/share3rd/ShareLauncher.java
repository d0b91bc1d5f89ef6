/*
 * run installs a SharePanel as the activity's control. When created, the panel hands the extras to
 * ShareLogic and shows one button per available share way plus cancel; each tap reports a click
 * event and calls the matching ShareLogic method with the panel as its callback. Every ending
 * path, whether a share result, the cancel button or back, goes through onShareResult, which sends
 * the JSON to the caller and finishes the activity. logic is created in onCreateControl, so the
 * tap and focus handlers depend on it having run.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActionRegistry;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ControllableActivity;
import com.qihoo.gamecenter.sdk.support.share3rd.sharing.ShareLogic;
import com.qihoo.gamecenter.sdk.support.share3rd.sharing.ShareResult;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Function 2069, the share panel: prepares the share from the extras share_url, share_title,
 * share_desc, share_pic, share_icon, share_slot, share_slot_extra, offers the ways the device can
 * take, shares by the one tapped and answers {"code","msg","detail"} of the result, then closes.
 */
public class ShareLauncher implements ActionRegistry.ActivityAction {

    @Override
    public void run(ActivityContainer container, Intent intent) {
        Activity activity = (Activity) container;
        // Must come before any content is set; the panel sets its content later, in
        // onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((ControllableActivity) activity).setActivityControl(new SharePanel(container, activity, intent));
    }

    private static class SharePanel extends BaseActivityControl implements ShareLogic.ShareCallback {

        private final Activity activity;
        private final Intent intent;
        /**
         * Null until onCreateControl; share and onWindowFocusChangedControl use it.
         */
        private ShareLogic logic;

        SharePanel(ActivityContainer container, Activity activity, Intent intent) {
            super(container);
            this.activity = activity;
            this.intent = intent;
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            logic = new ShareLogic();
            // Any absent extra arrives as null; ShareLogic gets them before the ways are checked.
            logic.startShare(activity, intent.getStringExtra("share_url"), intent.getStringExtra("share_title"),
                    intent.getStringExtra("share_desc"), intent.getStringExtra("share_pic"),
                    intent.getStringExtra("share_icon"), intent.getStringExtra("share_slot"),
                    intent.getStringExtra("share_slot_extra"));

            LinearLayout panel = new LinearLayout(activity);
            panel.setOrientation(LinearLayout.VERTICAL);
            panel.setBackgroundColor(Color.WHITE);
            TextView title = new TextView(activity);
            title.setText("分享到");
            title.setTextColor(Color.BLACK);
            panel.addView(title);
            // WeChat is offered when the host set up a WeChat app id; ShareLogic tells why it fails.
            boolean weixin = WeChatApi.getInstance() != null;
            // Both WeChat ways hang on the same flag, so they appear or vanish together.
            addWay(panel, weixin, "weixin_friends", "微信好友");
            addWay(panel, weixin, "weixin_timeline", "微信朋友圈");
            addWay(panel, logic.isWeiboAvailable(activity), "sina_weibo", "新浪微博");
            addWay(panel, logic.isSmsAvailable(activity), "sms", "短信");
            addWay(panel, logic.isClipboardAvailable(activity), "clipboard", "复制链接");
            Button cancel = new Button(activity);
            cancel.setText("取消");
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressedControl();
                }
            });
            panel.addView(cancel);
            activity.setContentView(panel);
        }

        private void addWay(LinearLayout panel, boolean available, final String way, String label) {
            // An unavailable way gets no button at all, so the panel lists only usable ones.
            if (!available) {
                return;
            }
            Button button = new Button(activity);
            button.setText(label);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    share(way);
                }
            });
            panel.addView(button);
        }

        private void share(String way) {
            // The click is reported with the way name before the share starts, whether or not the
            // share succeeds.
            logic.reportShareEvent("360sdk_social_share_click", way, null, null);
            if ("weixin_friends".equals(way)) {
                logic.shareToWeixinFriends(activity, this);
            } else if ("weixin_timeline".equals(way)) {
                logic.shareToWeixinTimeline(activity, this);
            } else if ("sina_weibo".equals(way)) {
                logic.shareToSinaWeibo(activity, this);
            } else if ("sms".equals(way)) {
                logic.shareBySms(activity, this);
            } else {
                logic.shareByClipboard(activity, this);
            }
        }

        @Override
        public void onShareResult(ShareResult result) {
            // Example: back gives {"code":-1,"msg":"user canceled","detail":""}; a null msg or
            // detail drops that key.
            JSONObject json = new JSONObject();
            try {
                json.put("code", result.code);
                json.put("msg", result.msg);
                json.put("detail", result.detail);
            } catch (JSONException e) {
                Logger.error("ShareLauncher", "build answer", e);
            }
            ((ControllableActivity) activity).execCallback(json.toString());
            activity.finish();
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            // Back from WeChat: its answer may never come.
            if (hasFocus) {
                // Runs on every regained focus, including the first focus when the panel shows.
                logic.scheduleTimeout(activity);
            }
        }

        @Override
        public void onBackPressedControl() {
            // The cancel button routes here too, so both end with the same cancel answer.
            onShareResult(ShareResult.create(-1, "user canceled", ""));
        }
    }
}
