/* Stand-in for the QuickSDK channel SDK's InitNotifier: the game's callback interface. */
package com.quicksdk.notifier;

/** Told how a channel init call ended. */
public interface InitNotifier {

    void onSuccess();

    void onFailed(String message, String trace);
}
