package com.qihoo.gamecenter.sdk.social.plugin.invite;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.SimpleTask;

/**
 * Function 517 without a phone number: answers once with an empty result.
 */
public class NoPhoneTask extends SimpleTask {

    public NoPhoneTask(Context context) {
    }
}
