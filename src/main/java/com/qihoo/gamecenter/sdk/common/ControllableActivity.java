package com.qihoo.gamecenter.sdk.common;

/**
 * An activity that forwards its lifecycle to a control and answers the caller's callback.
 */
public interface ControllableActivity {
    void setActivityControl(ActivityContainer control);

    void execCallback(String data);
}
