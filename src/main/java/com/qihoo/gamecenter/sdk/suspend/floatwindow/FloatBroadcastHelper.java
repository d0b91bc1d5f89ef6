/*
 * Puts all of the float window's message actions into one filter and registers the receiver so
 * that, on newer Android versions, it only gets the app's own broadcasts. unregister does nothing
 * for a receiver that is not registered. LoginBroadcastHelper uses the same register and
 * unregister paths.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Registers a receiver for the float window's message broadcasts (extra "packagename").
 */
public class FloatBroadcastHelper {

    /**
     * All actions go into a single filter, so their order has no effect; the receiver tells them
     * apart by the intent's action.
     */
    private static final String[] ACTIONS = {"action_receive_new_service_message",
            "action_receive_new_system_message", "action_receive_new_strategy_message",
            "action_receive_new_benefit_message", "action_receive_new_paysale_message",
            "action_receive_new_mygift_message", "action_no_new_service_message", "action_no_new_system_message",
            "action_no_new_paysale_message", "action_no_new_mygift_message", "action_no_new_mygift_message_more"};

    public static void register(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        for (String action : ACTIONS) {
            filter.addAction(action);
        }
        register(context, receiver, filter);
    }

    /** Registers an in-app receiver: not exported on API 33 and later. */
    public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        // From API 33, a receiver registered at runtime needs an export flag.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app, while older versions use
        // the plain overload.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public static void unregister(Context context, BroadcastReceiver receiver) {
        // unregisterReceiver throws IllegalArgumentException for an unknown receiver. Catching it
        // turns a second unregister, or one made before register, into a no-op.
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
    }
}
