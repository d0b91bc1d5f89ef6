package com.c3733.sdk.listener;

/** Told whether the SDK finished its init. */
public interface OnInitListener {

    void initSuccess();

    void initFailure(String message);
}
