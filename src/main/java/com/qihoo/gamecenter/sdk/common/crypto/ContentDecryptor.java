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

    /** The plain reply, or null when content is not encrypted (plain JSON) or empty; url is the request's. */
    public static String decrypt(String url, String content) {
        if (content == null || content.isEmpty()) {
            return null;
        }
        return CryptoUtils.decrypt(content, KEY);
    }
}
