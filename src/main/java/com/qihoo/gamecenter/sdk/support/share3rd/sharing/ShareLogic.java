/*
 * Runs one share at a time to WeChat, Sina Weibo, SMS or the clipboard, first making sure title,
 * description and link are known. startShare stores the caller's content and, when title, desc or
 * url is missing and the network is up, fetches the rest with ShareInfoRequest. Each
 * shareTo/shareBy method claims the single callback slot and passes its send action to
 * runWhenReady, which runs it now or parks it until the fetch ends. Results go through
 * notifyCallback, which posts to the handler and frees the slot and the current way. WeChat
 * results arrive in the registered response handler, with scheduleTimeout's three-second fallback.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.sharing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.net.NetworkUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;
import com.qihoo.gamecenter.sdk.support.share3rd.AppInstallChecker;
import com.qihoo.gamecenter.sdk.support.share3rd.ClipboardSharer;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareDefaults;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareInfoRequest;
import com.qihoo.gamecenter.sdk.support.share3rd.SmsSender;
import com.qihoo.gamecenter.sdk.support.share3rd.WeChatApi;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.WeiboClient;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.support.utils.WindowUtil;
import com.qihoo.stat.QHStatDo;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShareLogic {

    /**
     * Receives the outcome of a share request, delivered on the handler's thread through
     * notifyCallback.
     */
    public interface ShareCallback {
        void onShareResult(ShareResult result);
    }

    /**
     * Non-null while a share is in progress; every share method returns false until notifyCallback
     * clears it after delivery.
     */
    private ShareCallback callback;
    private String title;
    private String desc;
    private String icon;
    private String url;
    private String picUrl;

    // 当前分享途径
    private String shareWay;
    /**
     * Raw slot string; parseSlotId takes its second colon-separated part for the info request and
     * parseSlot its third for statistics.
     */
    private String slot;
    private String slotExtra;

    // 分享信息初始化状态 0 none, 1 loading, 2 success, 3 failed
    private int state = 0;
    // 分享信息准备好之后自动执行的动作
    private Runnable pendingAction = null;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * this object; results and the WeChat timeout run there.
     */
    private Handler handler = new Handler();
    /**
     * Last WeChat timeout runnable, kept so onResp can cancel it with removeCallbacks.
     */
    private Runnable timeout = null;

    /**
     * 执行分享动作，如果分享信息未准备好自动在准备好之后补充执行
     */
    private void runWhenReady(Context context, Runnable action) {
        // A null action is ignored and no result is reported.
        if (action == null) {
            return;
        }

        // 分享前检查网络,无网络直接分享失败,提示用户
        if (!WindowUtil.checkNetworkWithTip(context, "无法连接到网络，请检查您的手机网络设置！")) {
            Logger.debug("ShareLogic", "net work unavailable return");
            notifyCallback(ShareResult.create(-1, "", ""));
            return;
        }

        // State 2: content ready, send now. State 0: nothing fetched yet, park the action and
        // fetch with the fields stored by startShare. State 1: fetch in flight, park the action,
        // replacing any earlier one, for the response to run. State 3: an earlier fetch failed and
        // is not retried here, so report failure.
        if (2 == state) {
            action.run();
        } else if (0 == state) {
            pendingAction = action;
            initShareInfo(context, url, title, desc, picUrl, icon, slot, slotExtra);
        } else if (1 == state) {
            pendingAction = action;
        } else {
            notifyCallback(ShareResult.create(-1, "get info failed!", ""));
        }
    }

    /**
     * 通知分享结果
     */
    private void notifyCallback(final ShareResult res) {
        // Delivery is posted rather than made directly, so callers get the result asynchronously
        // on the handler's thread even when the failure is found inside a share method.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (ShareLogic.this.callback != null) {
                    ShareLogic.this.callback.onShareResult(res);
                }
                // Clearing callback and shareWay after delivery reopens the single slot so the
                // next share call is accepted; a further result posted before a new share starts
                // finds callback null and is dropped.
                ShareLogic.this.callback = null;
                ShareLogic.this.shareWay = null;
            }
        });
    }

    /**
     * 初始化分享消息
     */
    private void initShareInfo(final Context context, String url, String title, String desc, String picUrl,
            String icon, String slot, String slotExtra) {
        Logger.debug("ShareLogic", "initShareInfo: url: ", url, " title: ", title, " desc: ", desc, "", picUrl,
                " icon: ", icon, " slot: ", slot, "", slotExtra);
        // Fields are overwritten on every call, so a later startShare replaces earlier content,
        // including values filled in from the server.
        this.url = url;
        this.title = title;
        this.desc = desc;
        this.picUrl = picUrl;
        this.icon = icon;
        this.slot = slot;
        this.slotExtra = slotExtra;

        // 开发者指定title, desc, url直接使用
        if(!TextUtils.isEmpty(url) && !TextUtils.isEmpty(this.title) && !TextUtils.isEmpty(this.desc)) {
            Logger.debug("ShareLogic", "key info getted from params");
            this.state = 2;
            return;
        }

        // 无网络时结束,不继续启动获取分享消息接口
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }

        // Marks the fetch as in flight so share calls made before the response park their action
        // instead of starting a second request.
        this.state = 1;
        // The request uses the slot id part; e.g. "sdklocalslot:12:34" sends "12".
        ShareInfoRequest req = new ShareInfoRequest(parseSlotId(this.slot), this.slotExtra);
        req.request(context, null, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    int errno = jsonObject.optInt("errno", -1);
                    if (errno == 0) {
                        JSONArray urllist = jsonObject.getJSONObject("data").getJSONArray("urllist");
                        for (int i = 0; i < urllist.length(); i++) {
                            JSONObject json = urllist.getJSONObject(i);
                            String way = json.optString("way", "");
                            // Only the first entry whose way is "default" is used; other entries
                            // are skipped and the loop stops after that one.
                            if (!"default".equals(way)) {
                                continue;
                            }
                            // Server values fill only fields the caller left empty; title and desc
                            // then fall back to ShareDefaults, but url has no fallback.
                            if (TextUtils.isEmpty(ShareLogic.this.url)) {
                                ShareLogic.this.url = json.optString("url", "");
                            }
                            if (TextUtils.isEmpty(ShareLogic.this.desc)) {
                                ShareLogic.this.desc = json.optString("desc", "");
                                if (TextUtils.isEmpty(ShareLogic.this.desc)) {
                                    ShareLogic.this.desc = ShareDefaults.getDefaultDesc(context);
                                }
                            }
                            if (TextUtils.isEmpty(ShareLogic.this.title)) {
                                ShareLogic.this.title = json.optString("title", "");
                                if (TextUtils.isEmpty(ShareLogic.this.title)) {
                                    ShareLogic.this.title = ShareDefaults.getDefaultTitle(context);
                                }
                            }
                            break;
                        }
                        // A non-empty url is the only success condition; e.g. a response with no
                        // "default" entry and no caller url ends in state 3.
                        if (!TextUtils.isEmpty(ShareLogic.this.url)) {
                            // The parked action runs inside this callback before state becomes 2,
                            // so it sees the merged fields.
                            if (ShareLogic.this.pendingAction != null) {
                                ShareLogic.this.pendingAction.run();
                                ShareLogic.this.pendingAction = null;
                            }
                            ShareLogic.this.state = 2;
                            return;
                        }
                    }
                } catch (Throwable e) {
                    Logger.error("ShareLogic", "parse share info error!", e);
                }
                // Reached on a non-zero errno, a JSON error or an empty url; the parked action is
                // discarded and its caller gets one failure.
                ShareLogic.this.state = 3;
                if (ShareLogic.this.pendingAction != null) {
                    notifyCallback(ShareResult.create(-1, "get info failed", ""));
                    ShareLogic.this.pendingAction = null;
                }
            }
        });
    }

    /**
     * 微信结果处理
     */
    private void registerWeChatHandler(Context context) {
        String appId = WindowUtil.getWeixinAppId(context);
        // Without a configured WeChat app id no response handler is registered, so no WeChat
        // response reaches this class.
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        WeChatApi.register(context, appId, new WeChatApi.WeChatResponseHandler() {
            @Override
            public void onReq(BaseReq req) {

            }

            @Override
            public void onResp(BaseResp resp) {
                // Any response cancels the pending timeout so that it does not report a second
                // result.
                handler.removeCallbacks(timeout);
                int status = -1;
                String err = "";
                if (resp == null) {
                    status = -1;
                    err = "";
                } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    reportShareEvent("360sdk_social_share_success", shareWay, "0", null);
                    status = 1;
                } else {
                    status = -1;
                    // A user cancel yields an empty detail; other codes become their number as
                    // text, e.g. an errCode of -3 gives "-3".
                    err = BaseResp.ErrCode.ERR_USER_CANCEL == resp.errCode ? "" : "" + resp.errCode;
                    reportShareEvent("360sdk_social_share_failed", shareWay, "" + resp.errCode, resp.errStr);
                }
                // Success maps to code 1, the value ShareResult.isSuccess checks; everything else
                // is -1.
                notifyCallback(ShareResult.create(status, "", err));
            }
        });
    }

    /**
     * 获取当前的分享途径
     */
    public String getShareWay() {
        return shareWay;
    }

    /**
     * Returns the third colon-separated part of a "sdklocalslot:" slot for statistics; e.g.
     * "sdklocalslot:12:34" gives "34", "sdklocalslot:12" has only two parts and is returned whole,
     * and an empty slot gives "0".
     */
    public String parseSlot(String slot) {
        if (TextUtils.isEmpty(slot)) {
            return "0";
        }
        String result = slot;
        if (slot.startsWith("sdklocalslot:")) {
            String[] parts = slot.split(":");
            if (parts != null && parts.length >= 3) {
                result = parts[2];
            }
        }
        return result;
    }

    /**
     * 启动超时机制(微信适用)
     */
    public void scheduleTimeout(Context context) {
        // Needs shareWay, so call it after a share method has set it and before the result is
        // delivered, since notifyCallback clears it.
        if (TextUtils.isEmpty(this.shareWay)) {
            return;
        }

        // Only the two WeChat ways get a timeout; the other ways call notifyCallback from their
        // own completion code.
        if ("weixin_friends".equals(shareWay) || "weixin_timeline".equals(shareWay)) {
            // The runnable is stored in timeout as it is posted so onResp can cancel it; after
            // 3000 ms without a response the share fails with "timeout".
            handler.postDelayed(timeout = new Runnable() {
                @Override
                public void run() {
                    reportShareEvent("360sdk_social_share_failed", shareWay, "-1", "回调等待超时");
                    notifyCallback(ShareResult.create(-1, "timeout", ""));
                }
            }, 3000L);
        }
    }

    /**
     * 启动分享流程
     */
    public void startShare(Context context, String url, String title, String desc, String picUrl, String icon,
            String slot, String slotExtra) {
        //初始化从开发者传来的分享信息
        initShareInfo(context, url, title, desc, picUrl, icon, slot, slotExtra);
        // 处理微信前置注册
        registerWeChatHandler(context);
    }

    /**
     * Sends one statistics event tagged with the way and the third slot part, taken from the
     * stored slot field rather than a parameter.
     */
    public void reportShareEvent(String eventName, String way, String errno, String errmsg) {
        // 日志统计
        if ("360sdk_social_share_click".equals(eventName)) {
            // A click event records the way as current; shareToSinaWeibo never sets shareWay
            // itself, so a Weibo share gets one only here.
            this.shareWay = way;
        }

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("social_way", way);
        // Error number and message are added only for a failure code: an empty or "0" errno adds
        // neither, and a message without a non-zero errno is dropped.
        if (!TextUtils.isEmpty(errno) && !"0".equals(errno)) {
            map.put("social_error_no", "" + errno);

            // 统计信息不为空
            if (!TextUtils.isEmpty(errmsg)) {
                map.put("social_error_msg", errmsg);
            }
        }
        map.put("social_slot", parseSlot(slot));
        QHStatDo.event(eventName, map);
    }

    /**
     * 仅微信分享到朋友圈
     */
    public boolean shareToWeixinTimeline(Context context, ShareCallback callback) {
        // Returns false while another share is pending; true means this callback has been taken.
        if (this.callback != null) {
            return false;
        }

        this.callback = callback;
        this.shareWay = "weixin_timeline";

        // A missing entry activity fails at once but still returns true, because the callback is
        // claimed and receives the failure.
        if (!WeChatApi.hasEntryActivity(context)) {
            // WXEntryActivity 未正确引用
            String detail = "接入错误，未找到WXEntryActivity";
            notifyCallback(ShareResult.create(-1, "weixin access error", detail));
            return true;
        }

        this.runWhenReady(context, new Runnable() {
            @Override
            public void run() {
                WeChatApi api = WeChatApi.getInstance();
                // When the send call succeeds, the result comes later from onResp or from
                // scheduleTimeout.
                if (api == null || api.shareToTimeline(url, title, desc, icon)) {
                    return;
                }
                // 分享失败
                String reason = "";
                // The reason comes from the first failing check in this order: not installed, no
                // share support, no timeline support, else a generic API failure.
                if (!api.isInstalled()) {
                    reason = "未检测到微信客户端，请安装后重试~";
                } else if (!api.isShareSupported()) {
                    reason = "当前版本微信客户端不支持分享";
                } else if (!api.isTimelineSupported()) {
                    reason = "当前版本微信客户端不支持分享到朋友圈";
                } else {
                    reason = "微信接口调用失败";
                }
                // The same text goes to both msg and detail.
                notifyCallback(ShareResult.create(-1, reason, reason));
                reportShareEvent("360sdk_social_share_failed", "weixin_timeline", "-1", reason);
            }
        });

        return true;
    }

    /**
     * Returns the second colon-separated part of a "sdklocalslot:" slot as the id for the info
     * request; other non-empty slots are returned unchanged, and an empty slot gives "0".
     */
    public String parseSlotId(String slot) {
        if (TextUtils.isEmpty(slot)) {
            return "0";
        }
        String result = slot;
        if (slot.startsWith("sdklocalslot:")) {
            String[] parts = slot.split(":");
            if (parts != null && parts.length >= 2) {
                result = parts[1];
            }
        }
        return result;
    }

    /**
     * 检查微信是否支持分享到朋友圈
     */
    public boolean isWeixinTimelineSupported(Context context) {
        // All three must hold: an API instance, timeline support in the client, and the timeline
        // way enabled by AppInstallChecker.
        WeChatApi api = WeChatApi.getInstance();

        if (api == null) {
            return false;
        }

        if (!api.isTimelineSupported()) {
            return false;
        }

        if (!AppInstallChecker.isWeixinTimelineEnabled(context)) {
            return false;
        }

        return true;
    }

    /**
     * 仅微信分享到朋友
     */
    public boolean shareToWeixinFriends(Context context, ShareCallback callback) {
        if (this.callback != null) {
            return false;
        }

        this.callback = callback;
        this.shareWay = "weixin_friends";

        if (!WeChatApi.hasEntryActivity(context)) {
            // WXEntryActivity 未正确引用
            String detail = "接入错误，未找到WXEntryActivity";
            notifyCallback(ShareResult.create(-1, "weixin access error", detail));
            return true;
        }

        this.runWhenReady(context, new Runnable() {
            @Override
            public void run() {
                WeChatApi api = WeChatApi.getInstance();
                // When the send call succeeds, the result comes later from onResp or from
                // scheduleTimeout.
                if (api == null || api.shareToFriends(url, title, desc, icon)) {
                    return;
                }
                // 分享失败
                String reason = "";
                // Same order as the timeline case, without the timeline-support check.
                if (!api.isInstalled()) {
                    reason = "未检测到微信客户端，请安装后重试~";
                } else if (!api.isShareSupported()) {
                    reason = "当前版本微信客户端不支持分享";
                } else {
                    reason = "微信接口调用失败";
                }
                notifyCallback(ShareResult.create(-1, reason, reason));
                reportShareEvent("360sdk_social_share_failed", "weixin_friends", "-1", reason);
            }
        });

        return true;
    }

    /**
     * 检查微信是否支持分享到朋友
     */
    public boolean isWeixinFriendsSupported(Context context) {
        // All three must hold: an API instance, friends support in the client, and the friends way
        // enabled by AppInstallChecker.
        WeChatApi api = WeChatApi.getInstance();

        if (api == null) {
            return false;
        }

        if (!api.isFriendsSupported()) {
            return false;
        }

        if (!AppInstallChecker.isWeixinFriendsEnabled(context)) {
            return false;
        }

        return true;
    }

    /**
     * 新浪微博分享
     */
    public boolean shareToSinaWeibo(final Context context, ShareCallback callback) {
        if (this.callback != null) {
            return false;
        }

        // shareWay is not set here; the Weibo statistics below pass "sina_weibo" directly.
        this.callback = callback;

        runWhenReady(context, new Runnable() {
            @Override
            public void run() {
                // 调用分享
                Intent intent = new Intent();
                intent.putExtra("function_code", 519);
                // Post text is desc and url joined by a space, without the title; the picture is
                // attached only when picUrl is set.
                intent.putExtra("weibo_content", desc + " " + url);
                intent.putExtra("is_in_sdk_call", true);
                if (!TextUtils.isEmpty(picUrl)) {
                    intent.putExtra("weibo_content_pic", picUrl);
                }
                final WeiboClient client = new WeiboClient(context);
                client.share(context, intent, new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        Logger.debug("ShareLogic", "weibo share res is : ", data);
                        ShareResult res = null;
                        // An empty reply or the literal text "null" counts as a user cancel.
                        if (TextUtils.isEmpty(data) || "null".equals(data)) {
                            // 取消分享
                            reportShareEvent("360sdk_social_share_failed", "sina_weibo", "-1", "user canceled");
                            res = ShareResult.create(-1, "user canceled", "");
                        } else {
                            // 微博帐号绑定失败
                            if (client.getState() == 1) {
                                String err = "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号";
                                reportShareEvent("360sdk_social_share_failed", "sina_weibo", "status_1001", err);
                                res = ShareResult.create(-1, err, err);
                            } else {
                                // 检查错误码
                                try {
                                    JSONObject json = new JSONObject(data);
                                    int errno = json.optInt("errno", -1);

                                    // 正常返回
                                    if (0 == errno) {
                                        JSONObject dataJson = json.getJSONObject("data");
                                        String status = dataJson.optString("status", "");
                                        if ("1".equals(status)) {
                                            reportShareEvent("360sdk_social_share_success",
                                                    "sina_weibo", "0", null);
                                            res = ShareResult.create(1, "", "");
                                        } else if ("1001".equals(status)) {
                                            String err = "微博帐号绑定失败，请检查微博是否已经绑定到了其他账号";
                                            reportShareEvent("360sdk_social_share_failed", "sina_weibo",
                                                    "status_" + status, err);
                                            res = ShareResult.create(-1, err, err);
                                        } else if ("-1".equals(status)) {
                                            String msg = "分享的内容为空";
                                            reportShareEvent("360sdk_social_share_failed", "sina_weibo",
                                                    "status_" + status, msg);
                                            res = ShareResult.create(-1, msg, msg);
                                        } else if ("-2".equals(status)) {
                                            String msg = "分享的图片太大，建议不要超过5M";
                                            reportShareEvent("360sdk_social_share_failed", "sina_weibo",
                                                    "status_" + status, msg);
                                            res = ShareResult.create(-1, msg, msg);
                                        } else if ("-3".equals(status)) {
                                            String msg = "";
                                            reportShareEvent("360sdk_social_share_failed", "sina_weibo",
                                                    "status_" + status, msg);
                                            res = ShareResult.create(-1, msg, msg);
                                        } else {
                                            String statusmsg = dataJson.optString("statusmsg", "");
                                            String msg = "";
                                            if (!TextUtils.isEmpty(statusmsg)) {
                                                msg += statusmsg;
                                            }
                                            // 分享失败，仅做提示,上报分享失败统计
                                            reportShareEvent("360sdk_social_share_failed", "sina_weibo",
                                                    "status_" + status, msg);
                                            res = ShareResult.create(-1, msg, msg);
                                        }
                                    } else {
                                        // 分享失败，仅做提示,上报分享失败统计
                                        String errmsg = json.optString("errmsg", "");
                                        reportShareEvent("360sdk_social_share_failed", "sina_weibo", ""
                                                + errno, errmsg);
                                        if (TextUtils.isEmpty(errmsg)) {
                                            errmsg = "";
                                        }
                                        res = ShareResult.create(-1, errmsg, errmsg);
                                    }
                                } catch (Throwable e) {
                                    // 分享失败，仅做提示，上报分享失败统计
                                    Logger.error("ShareLogic", "share weibo check res error!", e);
                                    // For an unparsable reply the raw text goes to statistics as
                                    // "server_ret=..." while the caller gets an empty message.
                                    String err = "server_ret=" + data;
                                    reportShareEvent("360sdk_social_share_failed", "sina_weibo", "-1", err);
                                    res = ShareResult.create(-1, "", "");
                                }
                            }
                        }
                        // Every branch above sets res, so each Weibo reply posts exactly one
                        // result.
                        notifyCallback(res);
                    }
                });
            }
        });

        return true;
    }

    /**
     * 短信是否可用
     */
    public boolean isSmsAvailable(Context context) {
        if (!AppInstallChecker.isSmsEnabled(context)) {
            return false;
        }
        return true;
    }

    /**
     * 短信分享
     */
    public boolean shareBySms(final Context context, ShareCallback callback) {
        if (this.callback != null) {
            return false;
        }

        this.callback = callback;
        this.shareWay = "sms";

        runWhenReady(context, new Runnable() {
            @Override
            public void run() {
                // SMS text is title and desc run together, then a space and the url.
                String content = title + desc + " " + url;

                boolean start = SmsSender.send(context, content);
                int code = -1;
                String res = "";
                if (start) {
                    // A true return from SmsSender.send gives code 2, which both
                    // ShareResult.isSuccess and isFailed reject, so callers must check for 2
                    // themselves.
                    code = 2;
                    res = "";
                } else {
                    code = -1;
                    res = "短信分享调用失败";
                }
                notifyCallback(ShareResult.create(code, res, res));
            }
        });

        return true;
    }

    /**
     * 剪切板是否可用
     */
    public boolean isClipboardAvailable(Context context) {
        if (!AppInstallChecker.isClipboardEnabled(context)) {
            return false;
        }
        // The share way must be enabled by AppInstallChecker and the clipboard must be usable
        // according to CursorUtils.
        if(!CursorUtils.isClipboardUsable(context)) {
            return false;
        }
        return true;
    }

    /**
     * 剪切板分享
     */
    public boolean shareByClipboard(final Context context, ShareCallback callback) {
        if (this.callback != null) {
            return false;
        }

        this.callback = callback;
        this.shareWay = "clipboard";

        runWhenReady(context, new Runnable() {
            @Override
            public void run() {
                // Clipboard text joins title, desc and url with no separators.
                String content = title + desc + url;
                boolean start = ClipboardSharer.copy(context, content);
                String res = "";
                if (start) {
                    res = "";
                } else {
                    res = "";
                }
                // The message is empty either way; only the code tells 2 from -1.
                notifyCallback(ShareResult.create(start ? 2 : -1, res, res));
            }
        });

        return true;
    }
    
    public boolean isWeiboAvailable(Context context) {
    	if (!AppInstallChecker.isWeiboEnabled(context)) {
    		return false;
    	}
    	return true;
    }
    
    public ShareError getShareError(Context context) {
        ShareError error = new ShareError();
    	// A failure is reported only when a WeChat app id is configured but the entry activity is
    	// missing; otherwise the default ShareError is returned.
    	if (!TextUtils.isEmpty(WindowUtil.getWeixinAppId(context))) {
            if ( !WeChatApi.hasEntryActivity(context)) {
                error.failed = true;
                error.message = "接入错误，未找到WXEntryActivity";
                return error;
            }
        }
        return error;
    }
}
