/*
 * Runs one SDK function inside a single activity. During onCreate the dispatcher picks the screen
 * by function code, and the control it installs then gets each lifecycle call. Every hook checks
 * the control for null, so a code with no screen falls back to plain activity behavior. The
 * caller's answer travels back through CallbackRegistry by the id carried in the intent.
 */
package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.ControllableActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.social.plugin.SocialDispatcher;

/**
 * Hosts every SDK screen. onCreate hands itself to the dispatcher with the intent's function_code;
 * the screen's launcher installs a control, which then gets the activity's lifecycle. A code that
 * installs nothing closes the activity. execCallback answers the intent's callback_id once.
 */
public class ContainerActivity extends Activity implements ActivityContainer, ControllableActivity {

    private BaseActivityControl control;
    /**
     * Set by the first execCallback; later calls return at once, so a screen that answers from
     * both its close button and back still calls back once.
     */
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dispatcher runs before the control check because the launcher it picks is what calls
        // setActivityControl; a missing function_code reads as 0.
        new SocialDispatcher().startOutSDK(this, getIntent().getIntExtra("function_code", 0), getIntent());
        if (control != null) {
            control.onCreateControl(savedInstanceState);
        } else if (!isFinishing()) {
            finish();
        }
    }

    public void setActivityControl(ActivityContainer control) {
        // The cast throws ClassCastException for a container that is not a BaseActivityControl.
        this.control = (BaseActivityControl) control;
    }

    public void execCallback(String data) {
        if (answered) {
            return;
        }
        answered = true;
        // CallbackRegistry hands out ids from 1, so an intent without callback_id reads 0, finds
        // no callback, and the answer is dropped.
        IDispatcherCallback callback = CallbackRegistry.get(getIntent().getLongExtra("callback_id", 0));
        if (callback != null) {
            callback.onFinished(data);
        }
    }

    @Override
    public void onBackPressed() {
        if (control != null) {
            control.onBackPressedControl();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (control != null) {
            control.onWindowFocusChangedControl(hasFocus);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (control != null) {
            control.onResumeControl();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (control != null) {
            control.onPauseControl();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (control != null) {
            control.onRestartControl();
        }
    }

    @Override
    protected void onDestroy() {
        // The control is told before super.onDestroy, while the activity is still alive.
        if (control != null) {
            control.onDestroyControl();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (control != null) {
            control.onActivityResultControl(requestCode, resultCode, data);
        }
    }
}
