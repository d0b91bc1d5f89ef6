/* Stand-in for the QuickSDK channel SDK's LoginNotifier: the game's callback interface. */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

/** Told how a channel sign-in ended: the signed-in user, a cancel or a failure. */
public interface LoginNotifier {

    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String message, String trace);
}
