package com.qihoo.gamecenter.sdk.support.launcher;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.SimpleTask;

/**
 * Function 2052: answers once with an empty result.
 */
public class Code2052Task extends SimpleTask {

    public Code2052Task(Context context) {
    }
}
