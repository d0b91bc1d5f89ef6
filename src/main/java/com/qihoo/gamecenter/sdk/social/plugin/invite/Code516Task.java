package com.qihoo.gamecenter.sdk.social.plugin.invite;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.SimpleTask;

/**
 * Function 516: answers once with an empty result.
 */
public class Code516Task extends SimpleTask {

    public Code516Task(Context context) {
    }
}
