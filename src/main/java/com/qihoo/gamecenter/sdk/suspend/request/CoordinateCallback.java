package com.qihoo.gamecenter.sdk.suspend.request;

import com.qihoo.gamecenter.sdk.suspend.request.model.GuideInfo;

/**
 * The answer of a CoordinateRequest, on the main thread: what 0 with the guide, else an error.
 */
public interface CoordinateCallback {

    void onResult(int what, String msg, GuideInfo info);
}
