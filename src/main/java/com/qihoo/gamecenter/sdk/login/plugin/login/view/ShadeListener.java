package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * Hears the shade dialog's answer.
 */
public interface ShadeListener {
    void onConfirm();

    void onCancel();
}
