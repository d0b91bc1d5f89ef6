package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

/**
 * Facts about the host app, the device and the network, and which functions run without a login.
 */
public class SystemUtils {

    /** The login functions (bit 256) and the quit screen run without a signed-in user. */
    public static boolean isLoginExempt(int functionCode) {
        return (functionCode & 256) == 256 || functionCode == 2050;
    }

    /** The app's id towards the servers: its package name. */
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    /** The "channel" meta-data of the host app, or "". */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("channel") != null) {
                return String.valueOf(info.metaData.get("channel"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            DebugFlags.log("SystemUtils", e.toString());
        }
        return "";
    }

    public static String getUserAgent(Context context) {
        String agent = System.getProperty("http.agent");
        return TextUtils.isEmpty(agent) ? "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL : agent;
    }

    /** True when the active connection goes through a WAP access point. */
    public static boolean isWapNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        String apn = info == null ? null : info.getExtraInfo();
        return apn != null && apn.toLowerCase().contains("wap");
    }

    public static String getDeviceInfo(Context context) {
        return Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.SDK_INT;
    }
}
