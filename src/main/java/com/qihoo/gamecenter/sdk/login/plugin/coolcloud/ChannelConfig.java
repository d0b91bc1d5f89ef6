package com.qihoo.gamecenter.sdk.login.plugin.coolcloud;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * The channels that use the Qiku login on any device: the app's "qiku_channels" meta-data, comma
 * separated. None by default.
 */
public class ChannelConfig {

    public static Set<String> getChannels(Context context) {
        Set<String> channels = new HashSet<String>();
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String value = info.metaData == null ? null : info.metaData.getString("qiku_channels");
            if (!TextUtils.isEmpty(value)) {
                for (String channel : value.split(",")) {
                    channels.add(channel.trim());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // our own package is always there
        }
        return channels;
    }
}
