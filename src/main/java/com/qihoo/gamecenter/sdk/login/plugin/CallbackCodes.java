package com.qihoo.gamecenter.sdk.login.plugin;

/**
 * The fixed answers of the login screen to its caller.
 */
public class CallbackCodes {

    public static class ResultCodes {
        /** The user closed the login screen. */
        public static final String CANCEL = "{\"errno\":-1,\"errmsg\":\"登录取消\",\"data\":{\"access_token\":\"\"}}";
    }
}
