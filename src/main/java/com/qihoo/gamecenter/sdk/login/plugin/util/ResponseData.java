package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * HttpResult under the name the rank data tasks (521/522) use.
 */
public class ResponseData extends HttpResult {

    public ResponseData(String text) {
        super(text);
    }

    public String toResultString() {
        return getContent();
    }
}
