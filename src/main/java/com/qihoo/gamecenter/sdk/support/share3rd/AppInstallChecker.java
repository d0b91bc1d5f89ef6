/*
 * Answers which share ways the device supports, each from a single check: a package lookup for
 * WeChat, an activity lookup for SMS, the clipboard service, and a stored cookie for Weibo.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.CookieConfig;

/**
 * Which share ways the device can take: WeChat installed, an SMS app, a clipboard, a signed-in
 * user for the server-side Weibo share.
 */
public class AppInstallChecker {

    static final String WEIXIN_PACKAGE = "com.tencent.mm";

    public static boolean isWeixinFriendsEnabled(Context context) {
        return isInstalled(context, WEIXIN_PACKAGE);
    }

    /**
     * Friends and timeline test the same package, so they always agree.
     */
    public static boolean isWeixinTimelineEnabled(Context context) {
        return isInstalled(context, WEIXIN_PACKAGE);
    }

    public static boolean isSmsEnabled(Context context) {
        // True when some installed activity can handle an ACTION_SENDTO smsto: intent.
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"))
                .resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isClipboardEnabled(Context context) {
        return context.getSystemService(Context.CLIPBOARD_SERVICE) != null;
    }

    public static boolean isWeiboEnabled(Context context) {
        // Needs no app, only a non-empty cookie.
        return !TextUtils.isEmpty(CookieConfig.getCookie());
    }

    static boolean isInstalled(Context context, String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed;
            // flags 0 asks for no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
