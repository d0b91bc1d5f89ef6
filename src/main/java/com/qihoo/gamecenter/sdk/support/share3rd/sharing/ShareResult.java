/*
 * Holds one share outcome: code 1 is success, any negative code is failure, and other codes such
 * as 0 or 2 count as neither.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sharing;

public class ShareResult {
    public int code = 0;
    public String msg;
    public String detail;

    public static ShareResult create(int code, String msg, String detail) {
        ShareResult res = new ShareResult();
        res.code = code;
        res.msg = msg;
        res.detail = detail;
        return res;
    }

    public boolean isSuccess() {
        return 1 == this.code;
    }

    public boolean isFailed() {
        return -1 == this.code || this.code < 0;
    }

}
