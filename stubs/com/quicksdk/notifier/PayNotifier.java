/* Stand-in for the QuickSDK channel SDK's PayNotifier: the game's callback interface. */
package com.quicksdk.notifier;

/** Told how a channel payment ended, with the game's order id. */
public interface PayNotifier {

    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

    void onCancel(String cpOrderID);

    void onFailed(String cpOrderID, String message, String trace);
}
