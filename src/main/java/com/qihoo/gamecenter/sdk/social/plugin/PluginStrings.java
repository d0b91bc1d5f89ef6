/*
 * Maps each Key constant to the fixed text given in its declaration. get returns that text
 * directly.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

/**
 * Texts of the social plugin's screens.
 */
public class PluginStrings {

    public enum Key {
        network_not_connected("网络不可用，请检查网络设置");

        private final String text;

        Key(String text) {
            this.text = text;
        }
    }

    public static String get(Key key) {
        return key.text;
    }
}
