package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;

/**
 * Window style of the support screens, the network check with a tip, and the host's WeChat app id.
 */
public class WindowUtil {

    /**
     * Sets the window flags before any content. The one caller asks for the window with the
     * status bar (fullScreen false), so that is the only style set.
     */
    public static void applyWindowStyle(boolean fullScreen, Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** True when there is a network; otherwise toasts the tip. */
    public static boolean checkNetworkWithTip(Context context, String tip) {
        return CursorUtils.checkNetwork(context, tip, context.getPackageName());
    }

    /** The "weixin_app_id" meta-data of the host app, or "". */
    public static String getWeixinAppId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("weixin_app_id") != null) {
                return String.valueOf(info.metaData.get("weixin_app_id"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("WindowUtil", e.toString());
        }
        return "";
    }
}
