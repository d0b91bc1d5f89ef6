package com.qihoo.gamecenter.sdk.social.plugin.util;

/**
 * Which optional parts the social plugin carries.
 */
public class PluginConfig {
    /** The pay screen ships with the plugin. */
    public static boolean payEnabled = true;
}
