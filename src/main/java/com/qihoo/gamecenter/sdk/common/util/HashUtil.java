/*
 * Turns a text into its MD5 digest as lower-case hex: the UTF-8 bytes are hashed and each of the
 * 16 digest bytes becomes two hex digits, giving a 32-character string.
 */
package com.qihoo.gamecenter.sdk.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a text as lower-case hex, used for cache file names and ids.
 */
public class HashUtil {

    public static String hash(String text) {
        try {
            // The bytes are taken as UTF-8, so the same text always hashes the same whatever the
            // device's default charset.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff gives a value from 0 to 255, so a byte of -1 becomes 255 and
                // prints as "ff", while a byte of 10 pads to "0a".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Both checked exceptions become unchecked, because MD5 and UTF-8 are required on
            // every Java platform.
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
