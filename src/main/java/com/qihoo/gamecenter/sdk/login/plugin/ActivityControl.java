package com.qihoo.gamecenter.sdk.login.plugin;

import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;

/**
 * The control the login and social screens install in the container activity.
 */
public class ActivityControl extends BaseActivityControl {

    public ActivityControl(ActivityContainer container) {
        super(container);
    }
}
