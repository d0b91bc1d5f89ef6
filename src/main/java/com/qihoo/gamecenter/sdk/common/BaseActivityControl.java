package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Receives the lifecycle of the container activity it is installed in. The hooks do nothing,
 * except back, which closes the activity.
 */
public class BaseActivityControl implements ActivityContainer {

    protected ActivityContainer container;

    public BaseActivityControl(ActivityContainer container) {
        this.container = container;
    }

    public void onCreateControl(Bundle savedInstanceState) {
    }

    public void onBackPressedControl() {
        ((Activity) container).finish();
    }

    public void onWindowFocusChangedControl(boolean hasFocus) {
    }

    public void onResumeControl() {
    }

    public void onPauseControl() {
    }

    public void onRestartControl() {
    }

    public void onDestroyControl() {
    }

    public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
    }
}
