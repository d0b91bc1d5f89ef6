package com.c3733.sdk.listener;

/** Told when the SDK signed the user out. */
public interface OnLogoutNotifyListener {

    void onLogout();
}
