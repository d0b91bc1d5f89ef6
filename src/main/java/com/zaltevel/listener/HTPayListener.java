/*
 * Receives a payment's outcome from BaseChannel's onPaySuccess or onPayFailed.
 */
package com.zaltevel.listener;

import com.zaltevel.model.HTError;
import com.zaltevel.model.HTPayResult;

/** The game's pay results. */
public interface HTPayListener {
    void onHTPayFailed(HTError error);

    void onHTPayCompleted(HTPayResult result);
}
