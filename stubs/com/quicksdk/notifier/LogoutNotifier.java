/* Stand-in for the QuickSDK channel SDK's LogoutNotifier: the game's callback interface. */
package com.quicksdk.notifier;

/** Told how a channel logout call ended. */
public interface LogoutNotifier {

    void onSuccess();

    void onFailed(String message, String trace);
}
