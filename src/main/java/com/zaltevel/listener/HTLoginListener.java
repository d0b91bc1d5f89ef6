/*
 * Receives the login outcome; BaseChannel reports code 12 when the server returns no user id.
 */
package com.zaltevel.listener;

import com.zaltevel.model.HTError;
import com.zaltevel.model.HTUser;

import java.util.Map;

/** The game's login results. */
public interface HTLoginListener {
    void onHTLoginFailed(HTError error);

    void onHTLoginCompleted(HTUser user, Map<String, String> customParams);
}
