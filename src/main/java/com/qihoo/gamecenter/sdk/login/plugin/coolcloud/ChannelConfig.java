package com.qihoo.gamecenter.sdk.login.plugin.coolcloud;

import android.content.Context;

import java.util.Collections;
import java.util.Set;

/**
 * The channels that use the Qiku login on any device. This build configures none, so only a 360
 * UI device turns the Qiku login on.
 */
public class ChannelConfig {

    public static Set<String> getChannels(Context context) {
        return Collections.emptySet();
    }
}
