package com.qihoo.gamecenter.sdk.common.crypto;

import com.qihoo.gamecenter.sdk.common.utils.CryptoUtils;

/**
 * Decrypts server replies sent encrypted with the SDK's fixed key.
 */
public class ContentDecryptor {

    private static final String KEY = "gcsdk118";

    public static String getKey() {
        return KEY;
    }

    /** The plain reply; null when content is empty, "" when it is not encrypted (plain JSON); url is the request's. */
    public static String decrypt(String url, String content) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        return CryptoUtils.decrypt(content, KEY);
    }
}
