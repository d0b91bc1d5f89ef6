package com.c3733.sdk.listener;

/** Told when a payment did not complete, with the reason. */
public interface OnPaymentListener {

    void payError(String message);
}
