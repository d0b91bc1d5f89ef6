/*
 * Holds the login screens' fixed texts in an enum, each constant carrying its own text; both
 * lookups return that text.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

/**
 * The login screens' texts.
 */
public class ErrorMessages {

    public enum ResourceKey {
        network_not_connected("网络不可用，请检查网络设置"),
        login_parent_guardianship_tip("家长监护"),
        cancel("取消"),
        confirm("确定"),
        confirm_tips("确定要继续吗？");

        private final String text;

        ResourceKey(String text) {
            this.text = text;
        }
    }

    /**
     * getMessage and getString give the same result for every key.
     */
    public static String getMessage(ResourceKey key) {
        return key.text;
    }

    public static String getString(ResourceKey key) {
        return key.text;
    }
}
