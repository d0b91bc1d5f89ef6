/*
 * Keeps one WeChat SDK IWXAPI in a process-wide instance: register creates it with the app id and
 * registers the app, and getInstance hands it out afterwards. Callers check isInstalled or the
 * support checks before calling shareToFriends or shareToTimeline. Both share methods build the
 * same web-page message through send and differ only in the target scene. hasEntryActivity is
 * static and works without a registered instance.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Shares a web page to WeChat friends or the timeline through the WeChat SDK. WeChat answers
 * through a WXEntryActivity of the host; this app declares none, so ShareLogic ends a WeChat
 * share with "weixin access error" before sending.
 */
public class WeChatApi {

    public interface WeChatResponseHandler extends IWXAPIEventHandler {
    }

    private static WeChatApi instance;

    private final IWXAPI api;

    private WeChatApi(IWXAPI api) {
        this.api = api;
    }

    /**
     * The API is built on the application context so it does not keep a short-lived Activity
     * alive; each call replaces any earlier instance.
     */
    public static synchronized void register(Context context, String appId, WeChatResponseHandler handler) {
        IWXAPI api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId);
        api.registerApp(appId);
        instance = new WeChatApi(api);
    }

    /** Null until register has run. */
    public static synchronized WeChatApi getInstance() {
        return instance;
    }

    /** Whether the host declares <package>.wxapi.WXEntryActivity, which receives WeChat's answers. */
    public static boolean hasEntryActivity(Context context) {
        String pkg = context.getPackageName();
        try {
            context.getPackageManager().getActivityInfo(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    /**
     * The installed check runs first, so getWXAppSupportAPI is only asked when WeChat is present;
     * a reported API level of 0 or less counts as no share support.
     */
    public boolean isShareSupported() {
        return isInstalled() && api.getWXAppSupportAPI() > 0;
    }

    /**
     * Friends and timeline sharing use the same check here, so the two can never disagree.
     */
    public boolean isFriendsSupported() {
        return isShareSupported();
    }

    public boolean isTimelineSupported() {
        return isShareSupported();
    }

    public boolean shareToFriends(String url, String title, String desc, String icon) {
        return send(SendMessageToWX.Req.WXSceneSession, url, title, desc, icon);
    }

    public boolean shareToTimeline(String url, String title, String desc, String icon) {
        return send(SendMessageToWX.Req.WXSceneTimeline, url, title, desc, icon);
    }

    /**
     * The icon becomes thumbnail bytes only when it names an existing regular file; a read failure
     * is logged and the share goes ahead without a thumbnail. The result is sendReq's return
     * value.
     */
    private boolean send(int scene, String url, String title, String desc, String icon) {
        WXWebpageObject page = new WXWebpageObject();
        page.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = page;
        message.title = title;
        message.description = desc;
        if (!TextUtils.isEmpty(icon) && new File(icon).isFile()) {
            try {
                message.thumbData = Files.readAllBytes(new File(icon).toPath());
            } catch (IOException e) {
                Logger.error("WeChatApi", "icon unreadable: " + icon, e);
            }
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction is "webpage" followed by the current time in milliseconds, so it differs
        // from one request to the next except for two requests made within the same millisecond.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        req.scene = scene;
        return api.sendReq(req);
    }
}
