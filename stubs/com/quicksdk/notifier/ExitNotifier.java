/* Stand-in for the QuickSDK channel SDK's ExitNotifier: the game's callback interface. */
package com.quicksdk.notifier;

/** Told how a channel exit call ended. */
public interface ExitNotifier {

    void onSuccess();

    void onFailed(String message, String trace);
}
