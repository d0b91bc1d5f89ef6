package com.qihoo.gamecenter.sdk.support.share3rd;

import com.qihoo.gamecenter.sdk.common.SimpleTask;

/**
 * Function 2070: answers once with an empty result.
 */
public class ShareTask extends SimpleTask {

}
