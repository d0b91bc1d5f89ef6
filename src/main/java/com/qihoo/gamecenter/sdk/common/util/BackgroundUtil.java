package com.qihoo.gamecenter.sdk.common.util;

/**
 * The game's background picture for the login screens (a file path, or null for none).
 */
public class BackgroundUtil {

    private static String backgroundPicture;

    public static void setBackgroundPicture(String path) {
        backgroundPicture = path;
    }

    public static String getBackgroundPicture() {
        return backgroundPicture;
    }
}
