/*
 * Shows the system message window inside a host activity, but only for a logged-in user: with no
 * cookie, run toasts a login prompt and finishes the activity. Otherwise run sets window features
 * and style, then reflectively installs a SysMessageActivityControl that receives the activity's
 * lifecycle callbacks. onCreateControl builds the SystemMessageWindow as the content view. The
 * first window-focus change initializes it, loads the messages and broadcasts that none are new,
 * and onDestroyControl destroys the window. The control and showMessages share the activity,
 * intent and window fields.
 */
package com.qihoo.gamecenter.sdk.support.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.ActionRegistry;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.config.CookieConfig;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil2;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.SystemMessageWindow;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.WindowUtil;

import java.lang.reflect.InvocationTargetException;

/**
 *系统消息拉起器
 *
 */
public class SysMessageLauncher implements ActionRegistry.ActivityAction {

    /**
     * 承载view的activity
     */
    private Activity activity;

    /**
     *启动意图
     */
    private Intent intent;

    /**
     * 系统消息弹窗view
     */
    private SystemMessageWindow messageWindow;

    /**
     * Set after the first showMessages, so later focus changes neither reload the window nor
     * resend the broadcast for this launcher instance.
     */
    private boolean broadcastSent = false;

    /**
     * Runs on every focus change, gained or lost; messageWindow is only created in
     * onCreateControl, so that callback must have come first.
     */
    private void showMessages() {
        // 一次activity生命周期内只发送一次已查看系统消息的广播
        if (broadcastSent) {
            return;
        }

        messageWindow.init();
        // When the extra is absent, getStringExtra gives null and the window receives null.
        String message = intent.getStringExtra("sysmsg_list_expand_msg");
        messageWindow.setExpandMsg(message);
        messageWindow.loadMessages();
        // The broadcast carries the host package name alongside the no-new-message action.
        Intent it = new Intent("action_no_new_system_message");
        it.putExtra("packagename", activity.getPackageName());
        activity.sendBroadcast(it);
        broadcastSent = true;
    }

    @Override
    public void run(ActivityContainer activityContainer, Intent intent) {
        activity = (Activity) activityContainer;
        this.intent = intent;
        
        // A null or empty cookie counts as logged out; the activity finishes before any window
        // feature is requested or any control is installed.
        if (TextUtils.isEmpty(CookieConfig.getCookie())) {
        	ToastUtil2.show(activity, "请登录后使用此功能", Toast.LENGTH_SHORT, Gravity.BOTTOM);
        	activity.finish();
        	return;
        }

        // Window features have to be requested before the content view is set, which happens later
        // in onCreateControl; Android throws if they come after.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        WindowUtil.applyWindowStyle(false, activity);
        try {
            // Reflection failures are only logged; without a control, the activity gets no message
            // window.
            activity.getClass().getDeclaredMethod("setActivityControl", ActivityContainer.class)
                    .invoke(activity, new SysMessageActivityControl(activityContainer));
        } catch (SecurityException e) {
            Logger.error("SysMessageLayer", e.toString());
        } catch (NoSuchMethodException e) {
            Logger.error("SysMessageLayer", e.toString());
        } catch (IllegalArgumentException e) {
            Logger.error("SysMessageLayer", e.toString());
        } catch (IllegalAccessException e) {
            Logger.error("SysMessageLayer", e.toString());
        } catch (InvocationTargetException e) {
            Logger.error("SysMessageLayer", e.toString());
        }
    }

    /**
     * system message activity control，将需要管控的activity生命周期交给此控制器统一管理
     */
    private class SysMessageActivityControl extends BaseActivityControl {
        /**
         * 构造函数
         * @param activityContainer activity容器
         */
        public SysMessageActivityControl(ActivityContainer activityContainer) {
            super(activityContainer);
        }

        @Override
        public void onBackPressedControl() {
            Logger.debug("SysMessageLayer", "onBackPressedControl");
            super.onBackPressedControl();
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            Logger.debug("SysMessageLayer", "onCreateControl Entry!");
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }

            messageWindow = new SystemMessageWindow(activity, new SystemMessageWindow.WindowCloseListener() {
                
                @Override
                public void onWindowCloseClick() {
                    Logger.debug("SysMessageLayer", "onWindowCloseClick Entry!");
                    // Closing the window finishes the whole host activity, which in turn leads to
                    // onDestroyControl.
                    activity.finish();
                }
            });

            activity.setContentView(messageWindow);
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            // hasFocus is ignored here; the broadcastSent guard in showMessages makes only the
            // first call do any work.
            showMessages();
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            // The window is null if the activity is destroyed before onCreateControl has built it.
            if (null != messageWindow) {
                messageWindow.destroy();
            }
        }
    }
}
