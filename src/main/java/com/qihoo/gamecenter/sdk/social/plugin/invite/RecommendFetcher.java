package com.qihoo.gamecenter.sdk.social.plugin.invite;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.SimpleTask;

/**
 * Function 523: answers once with an empty result.
 */
public class RecommendFetcher extends SimpleTask {

    public RecommendFetcher(Context context) {
    }
}
