package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * View ids of the login screen (the ordinal is the id).
 */
public enum LayoutId {
    MAIN_LAYOUT_ID
}
