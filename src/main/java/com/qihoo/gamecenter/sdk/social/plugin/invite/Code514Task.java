package com.qihoo.gamecenter.sdk.social.plugin.invite;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.SimpleTask;

/**
 * Function 514: answers once with an empty result.
 */
public class Code514Task extends SimpleTask {

    public Code514Task(Context context) {
    }
}
