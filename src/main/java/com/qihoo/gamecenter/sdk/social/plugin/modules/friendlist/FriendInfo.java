package com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist;

/**
 * A user shown in a list; key is the URL of the avatar.
 */
public class FriendInfo {
    public String key;
}
