/*
 * Turns a host activity into a one-screen prompt dialog. run receives the container and the launch
 * intent, applies the orientation and window features, and installs a PromptControl as the
 * activity's control object, whose lifecycle hooks the container then drives. onCreateControl
 * chooses the dialog view from the "dlg_type" extra. A back press reports "false" through the
 * activity's callback and closes the activity. run fills the activity and intent fields that the
 * inner control reads, so it must run first.
 */
package com.qihoo.gamecenter.sdk.social.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActionRegistry;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.ControllableActivity;
import com.qihoo.gamecenter.sdk.login.plugin.ActivityControl;
import com.qihoo.gamecenter.sdk.social.plugin.utils.CommonUtils;
import com.qihoo.gamecenter.sdk.social.plugin.utils.PluginLog;
import com.qihoo.gamecenter.sdk.social.plugin.promptdlg.OkDlgView;
import com.qihoo.gamecenter.sdk.social.plugin.promptdlg.PromptDlgView;

public class PromptDlgModule implements ActionRegistry.ActivityAction {
	/**
     * activity容器
     */
	private Activity activity;
	private Intent intent;
	
	@Override
	public void run(ActivityContainer container, Intent intent) {
		this.activity = (Activity)container;
		this.intent = intent;
		// The intent must carry extras. Orientation defaults to landscape (true) when the key is
		// absent.
		boolean isLandscape = intent.getExtras().getBoolean("screen_orientation", true);
		CommonUtils.setScreenOrientation(isLandscape,activity);
		// Window features must be requested before setContentView, which happens later in
		// onCreateControl.
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.requestWindowFeature(Window.FEATURE_PROGRESS);
		
        try {
			// If the container is not a ControllableActivity, the cast throws, the error is logged
			// and no control is installed.
			((ControllableActivity) activity).setActivityControl(new PromptControl(container));
		} catch (Exception e) {
			PluginLog.error("PromptDlgLayer", "", e);
		}
	}
	
	private class PromptControl extends ActivityControl {
		private View dlgView;

		public PromptControl(ActivityContainer container) {
			super(container);
		}

		@Override
		public void onActivityResultControl(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResultControl(requestCode, resultCode, data);
		}

		@Override
		public void onBackPressedControl() {
			// The superclass runs first. Then "false" is sent so the caller learns the dialog was
			// dismissed, and only then does the activity finish.
			super.onBackPressedControl();
			((ControllableActivity) activity).execCallback("false");
			activity.finish();
		}

		@Override
		public void onCreateControl(Bundle savedInstanceState) {
			super.onCreateControl(savedInstanceState);
			String type = intent.getStringExtra("dlg_type");
			// Only the exact value "ok" selects OkDlgView. Null, empty or any other type falls
			// through to PromptDlgView.
			if (!TextUtils.isEmpty(type) && type.equals("ok")) {
				dlgView = new OkDlgView(activity, intent);
			} else {
				dlgView = new PromptDlgView(activity, intent);
			}
			activity.setContentView(dlgView);
		}

		@Override
		public void onPauseControl() {
			super.onPauseControl();
		}
	}

}
