package com.c3733.sdk.listener;

/** Told when a login did not complete, with the reason. */
public interface OnLoginListener {

    void loginError(String message);
}
