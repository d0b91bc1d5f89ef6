/*
 * Receives the logout outcome; ChannelManager reports code 14 when no user is logged in.
 */
package com.zaltevel.listener;

import com.zaltevel.model.HTError;
import com.zaltevel.model.HTUser;

import java.util.Map;

/** The game's logout results. */
public interface HTLogoutListener {
    void onHTLogoutFailed(HTError error);

    void onHTLogoutCompleted(HTUser user, Map<String, String> customParams);
}
