package com.c3733.sdk.listener;

/** Told when the game is about to exit. */
public interface OnExitListener {

    void onExit();
}
