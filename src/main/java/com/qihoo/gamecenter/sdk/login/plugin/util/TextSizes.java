package com.qihoo.gamecenter.sdk.login.plugin.util;

/**
 * Text sizes of the SDK screens, in sp.
 */
public class TextSizes {
    public static final float TIP = 12f;
    public static final float HINT = 13f;
    public static final float MESSAGE_TEXT_SIZE = 15f;
    public static final float TAB_LABEL = 15f;
    public static final float BUTTON_TEXT_SIZE = 16f;
}
