/*
 * Turns a host activity into the quit screen. run keeps the activity and launch intent in fields,
 * then reflectively hands the activity a QuitActivityControl through its setActivityControl
 * method, and the activity then forwards lifecycle events to that control. The control reads the
 * same fields: onCreateControl fills the window with a QuitView and records a show event, and a
 * back press is reported to the view as a close before the default back handling.
 */
package com.qihoo.gamecenter.sdk.support.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.ActionRegistry;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.stat.QHStatDo;

import java.lang.reflect.InvocationTargetException;

public class QuitLauncher implements ActionRegistry.ActivityAction {

    /**
     * 承载view的activity
     */
    private Activity activity;

    /**
     *启动意图
     */
    private Intent intent;

    @Override
    public void run(ActivityContainer activityContainer, Intent intent) {
        // The container must itself be an Activity; any other ActivityContainer fails here with
        // ClassCastException.
        activity = (Activity) activityContainer;
        this.intent = intent;

        try {
            // getDeclaredMethod only sees methods declared on the activity's own runtime class,
            // not inherited ones; every reflection failure is only logged, which leaves the
            // activity without a control.
            activity.getClass().getDeclaredMethod("setActivityControl", ActivityContainer.class)
            .invoke(activity, new QuitActivityControl(activityContainer));
        } catch (SecurityException e) {
            Logger.error("Quit", e.toString());
        } catch (NoSuchMethodException e) {
            Logger.error("Quit", e.toString());
        } catch (IllegalArgumentException e) {
            Logger.error("Quit", e.toString());
        } catch (IllegalAccessException e) {
            Logger.error("Quit", e.toString());
        } catch (InvocationTargetException e) {
            Logger.error("Quit", e.toString());
        } 
    }

    /**
     * quit activity control，将需要管控的activity生命周期交给此控制器统一管理
     */
    private class QuitActivityControl extends BaseActivityControl {

        /**
         * 退出界面view
         */
        private QuitView quitView;

        /**
         * 构造函数
         * @param activityContainer activity容器
         */
        public QuitActivityControl(ActivityContainer activityContainer) {
            super(activityContainer);
        }

        @Override
        public void onBackPressedControl() {
            // Reports the close with code 0 before the base class's own back handling runs.
            quitView.handleClose(activity, 0, "返回键/X关闭");
            super.onBackPressedControl();
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // Without a background picture extra the window background is cleared, so the quit
            // view is the only thing drawn.
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }

            quitView = new QuitView(activity, intent);
            quitView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            activity.setContentView(quitView);
            QHStatDo.event("360sdk_quit_show", null);
        }
        
    }
}
