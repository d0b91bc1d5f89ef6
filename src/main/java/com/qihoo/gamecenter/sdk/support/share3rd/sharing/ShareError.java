package com.qihoo.gamecenter.sdk.support.share3rd.sharing;

/**
 * Whether the share setup is broken, and why.
 */
public class ShareError {

    public boolean failed;
    public String message;
}
