package com.qihoo.gamecenter.sdk.social.plugin.invite;

import com.qihoo.gamecenter.sdk.common.SimpleTask;

/**
 * Function 532: answers once with an empty result.
 */
public class Code532Task extends SimpleTask {

}
