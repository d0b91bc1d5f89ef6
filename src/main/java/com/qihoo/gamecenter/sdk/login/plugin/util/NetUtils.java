package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * Request helpers of the rank screen: CursorUtils (getSdkVersion) under the name its tasks use.
 */
public class NetUtils extends CursorUtils {

    /** A request parameter; the same as NameValuePair2. */
    public static class Param extends NameValuePair2 {
        public Param(String name, String value) {
            super(name, value);
        }
    }
}
