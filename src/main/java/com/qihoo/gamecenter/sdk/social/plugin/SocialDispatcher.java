/*
 * Routes numeric SDK function codes to handlers, either as callback-style calls through execute or
 * as activity-hosted screens through startOutSDK. Both paths first check the environment, then
 * check login state for calls from outside the SDK. Codes with bit 256 set then go to the login
 * dispatcher. Codes with bit 1024 set go to the pay dispatcher when one exists. Every other code
 * gets an action from a local switch. Login callbacks are wrapped in SocialCallbackWrapper so
 * their results are post-processed, and static fields shared by all instances suppress repeated
 * launches of the same screen.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActionRegistry;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.ControllableActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.SdkPathUtil;
import com.qihoo.gamecenter.sdk.common.config.CookieConfig;
import com.qihoo.gamecenter.sdk.common.env.EnvChecker;
import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.common.util.SystemUtils;
import com.qihoo.gamecenter.sdk.login.plugin.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.launch.LoginLauncher;
import com.qihoo.gamecenter.sdk.social.plugin.bridge.PayDispatcherProvider;
import com.qihoo.gamecenter.sdk.social.plugin.invite.Code514Task;
import com.qihoo.gamecenter.sdk.social.plugin.invite.Code516Task;
import com.qihoo.gamecenter.sdk.social.plugin.invite.Code532Task;
import com.qihoo.gamecenter.sdk.social.plugin.invite.InviteListFetcher;
import com.qihoo.gamecenter.sdk.social.plugin.invite.NoPhoneTask;
import com.qihoo.gamecenter.sdk.social.plugin.invite.PhoneTask;
import com.qihoo.gamecenter.sdk.social.plugin.invite.RankFriendListTask;
import com.qihoo.gamecenter.sdk.social.plugin.invite.RankListTask;
import com.qihoo.gamecenter.sdk.social.plugin.invite.RecommendFetcher;
import com.qihoo.gamecenter.sdk.social.plugin.modules.PromptDlgModule;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.FriendInfoTask;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.InviteFriendLauncher;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.invitefriend.extra.ExtraInviteLauncher;
import com.qihoo.gamecenter.sdk.social.plugin.modules.friendlist.ui.FriendListLauncher;
import com.qihoo.gamecenter.sdk.social.plugin.util.PluginConfig;
import com.qihoo.gamecenter.sdk.social.plugin.utils.PluginLog;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionBulletinLauncher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.CompetitionLauncher;
import com.qihoo.gamecenter.sdk.support.gift.GiftLauncher;
import com.qihoo.gamecenter.sdk.support.goldstore.confirmaddress.ConfirmAddressLauncher;
import com.qihoo.gamecenter.sdk.support.goldstore.earngold.EarnGoldLauncher;
import com.qihoo.gamecenter.sdk.support.goldstore.exchangebox.ExchangeBoxLauncher;
import com.qihoo.gamecenter.sdk.support.goldstore.exchangelog.ExchangeLogLauncher;
import com.qihoo.gamecenter.sdk.support.goldstore.giftdetail.GiftDetailLauncher;
import com.qihoo.gamecenter.sdk.support.goldstore.homepage.HomepageLauncher;
import com.qihoo.gamecenter.sdk.support.launcher.Code2049Launcher;
import com.qihoo.gamecenter.sdk.support.launcher.Code2052Task;
import com.qihoo.gamecenter.sdk.support.launcher.Code2057Launcher;
import com.qihoo.gamecenter.sdk.support.launcher.Code2068Launcher;
import com.qihoo.gamecenter.sdk.support.launcher.QuitLauncher;
import com.qihoo.gamecenter.sdk.support.launcher.SysMessageLauncher;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareLauncher;
import com.qihoo.gamecenter.sdk.support.share3rd.ShareTask;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.WeiboClient;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.WeiboShareLauncher;
import com.qihoo.gamecenter.sdk.support.systemmessage.SystemMessageManager;
import com.qihoo.gamecenter.sdk.suspend.floatguid.FloatGuideLauncher;
import com.qihoo.gamecenter.sdk.suspend.personal.PersonalLauncher;

import java.lang.ref.WeakReference;

public class SocialDispatcher implements IDispatcher {
    /**
     * Activity that hosted the last launch handled by the local switch in startOutSDK, held weakly
     * so a finished activity can still be collected; the reference object also serves as the lock
     * for the duplicate check.
     */
    private static WeakReference activityRef = new WeakReference(null);
    /**
     * Function code of that last launch; 0 until the first one, and startOutSDK finishes any
     * code-0 launch when the target is an Activity.
     */
    private static int lastFunctionCode = 0;
    /**
     * Orientation recorded with the last launch, so the same code in a new orientation is not
     * treated as a repeat.
     */
    private static int lastOrientation = Configuration.ORIENTATION_LANDSCAPE;
    private IDispatcher loginDispatcher = null;
    /**
     * Null when payment is disabled, and then codes with bit 1024 set fall through to the local
     * switch.
     */
    private IDispatcher payDispatcher = null;

    public SocialDispatcher() {
        this.loginDispatcher = new LoginDispatcher();
        // Read once at construction, so a later change to payEnabled does not affect this
        // instance.
        if (PluginConfig.payEnabled) {
            this.payDispatcher = PayDispatcherProvider.getInstance();
        }
    }

    /**
     * Returns null unchanged and never wraps a callback that is already a SocialCallbackWrapper,
     * so a login result is post-processed only once even when dispatchers pass callbacks back and
     * forth.
     */
    private IDispatcherCallback wrapCallback(Object target, Intent intent, int functionCode, IDispatcherCallback callback) {
        if (callback == null) {
            return callback;
        }
        if (callback instanceof SocialCallbackWrapper) {
            return callback;
        }
        return new SocialCallbackWrapper(target, intent, functionCode, callback);
    }

    /**
     * Looks up the callback registered under the intent's callback_id (0 when absent) and
     * registers a wrapped copy under a new id. It writes that id back into the intent, so the
     * login activity reports through the wrapper. When no callback is found, the intent is left
     * untouched.
     */
    private void hookLoginCallback(Object target, Intent intent, int functionCode) {
        PluginLog.log("DispatcherSocial", "hookCallback4LoginModule Entry!");
        long callbackId = intent.getLongExtra("callback_id", 0);
        IDispatcherCallback callback = CallbackRegistry.get(callbackId);
        if (callback != null) {
            long newCallbackId = CallbackRegistry.register(wrapCallback(target, intent, functionCode, callback));
            intent.putExtra("callback_id", newCallbackId);
            PluginLog.log("DispatcherSocial", "orgid = ", callbackId, "newid = ", newCallbackId);
        }
    }

    @Override
    public void execute(Context context, int functionCode, Intent intent, IDispatcherCallback resultCallback) {
        ActionRegistry.Action action = null;
        PluginLog.log("DispatcherSocial", "execute() called, functionCode is ", functionCode);
        PluginLog.log("DispatcherSocial", "execute() called, param is ", intent.getExtras());
        // When the environment is not ready, nothing runs and resultCallback is never called.
        if (EnvChecker.isReady(context)) {
            // Calls from outside the SDK need a valid login state unless the function is exempt
            if (intent == null || !intent.getBooleanExtra("is_in_sdk_call", false)) {
                // Reasons are checked in order: login never called, then missing QT, then missing
                // access_token. If hasLoginState is false but all three checks pass, loginError
                // stays null and the call goes ahead.
                String loginError = null;
                if (!SystemUtils.isLoginExempt(functionCode) && !AccountInfo.hasLoginState()) {
                    if (!CookieConfig.isLoginCalled()) {
                        loginError = String.format(SdkPathUtil.ERROR_FORMAT, "尚未调用登录接口");
                    } else if (TextUtils.isEmpty(AccountInfo.getQt())) {
                        loginError = String.format(SdkPathUtil.ERROR_FORMAT, "SDK无登录状态QT");
                    } else if (TextUtils.isEmpty(AccountInfo.getAccessToken())) {
                        loginError = String.format(SdkPathUtil.ERROR_FORMAT, "SDK无登录状态access_token");
                    }
                }
                // The call stops whether or not a callback exists; the error text reaches the
                // caller only through resultCallback.
                if (!TextUtils.isEmpty(loginError)) {
                    if (resultCallback != null) {
                        resultCallback.onFinished(loginError);
                        return;
                    }
                    return;
                }
            }
            // Bit test on the code, for example 257 = 256 + 1 has bit 256 set and goes to login,
            // while 514 = 512 + 2 does not. The context becomes the wrapper's target, which is
            // what lets LoginResultProcessor run for codes 257 and 258.
            if (this.loginDispatcher != null && (functionCode & 256) == 256) {
                PluginLog.log("DispatcherSocial", "switch to login dispatcher execute!");
                this.loginDispatcher.execute(context, functionCode, intent, wrapCallback(context, intent, functionCode, resultCallback));
            } else if (this.payDispatcher == null || (functionCode & 1024) != 1024) {
                // The start time is taken before the action is built, so the logged cost covers
                // both building and running it, in milliseconds.
                final long startTime = System.currentTimeMillis();
                // Logs how long the function took before passing the result on
                IDispatcherCallback callback = new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        PluginLog.log("DispatcherSocial", "fc = " + functionCode + " cost = " + (System.currentTimeMillis() - startTime));
                        if (resultCallback != null) {
                            resultCallback.onFinished(data);
                        }
                    }
                };
                // Each recognised code gets a fresh action, except 518. A code not listed leaves
                // action null.
                switch (functionCode) {
                    case 514:
                        action = new Code514Task(context);
                        break;
                    case 515:
                        // getStringExtra returns null when "qid" is absent, and that null is
                        // passed to FriendInfoTask as is.
                        String QID = intent.getStringExtra("qid");
                        PluginLog.log("DispatcherSocial", "QID=" + QID);
                        action = new FriendInfoTask(QID, "");
                        break;
                    case 516:
                        action = new Code516Task(context);
                        break;
                    case 517:
                        // An absent or empty "phone" extra selects NoPhoneTask; any non-empty
                        // value selects PhoneTask.
                        String phone = intent.getStringExtra("phone");
                        if (!TextUtils.isEmpty(phone)) {
                            action = new PhoneTask(context);
                            break;
                        } else {
                            action = new NoPhoneTask(context);
                            break;
                        }
                    case 518:
                        // Takes the object from InviteListFetcher.getInstance() instead of
                        // constructing one.
                        action = InviteListFetcher.getInstance();
                        break;
                    case 519:
                        action = new WeiboClient(context);
                        break;
                    case 521:
                        action = new RankListTask(context);
                        break;
                    case 522:
                        action = new RankFriendListTask(context);
                        break;
                    case 523:
                        action = new RecommendFetcher(context);
                        break;
                    case 532:
                        action = new Code532Task();
                        break;
                    case 2052:
                        action = new Code2052Task(context);
                        break;
                    case 2070:
                        action = new ShareTask();
                        break;
                    default:
                        PluginLog.log("DispatcherSocial", "Unrecognizedexecute function code: " + functionCode);
                        break;
                }
                // For an unrecognised code, nothing runs and neither the timing callback nor
                // resultCallback is ever called.
                if (action != null) {
                    action.run(context, intent, callback);
                    return;
                }
                return;
            } else {
                DebugFlags.log("DispatcherSocial", "switch to pay dispatcher execute!");
                // The pay dispatcher gets the caller's callback directly, without timing or
                // wrapping.
                this.payDispatcher.execute(context, functionCode, intent, resultCallback);
                return;
            }
        }
    }

    @Override
    public void startOutSDK(ActivityContainer target, int functionCode, Intent intent) {
        ActionRegistry.ActivityAction action = null;
        PluginLog.log("DispatcherSocial", "startOutSDK() called, functionCode is ", functionCode);
        PluginLog.log("DispatcherSocial", "startOutSDK() called, param is ", intent.getExtras());
        // The target is cast to Context for the check; when the environment is not ready, the
        // target is simply finished with no callback.
        if (EnvChecker.isReady((Context) target)) {
            // Code 0 finishes the target and returns only when it is an Activity; otherwise
            // execution continues with code 0.
            if (functionCode == 0) {
                PluginLog.log("DispatcherSocial", "unknown function code finish!");
                if (target != null && (target instanceof Activity)) {
                    ((Activity) target).finish();
                    return;
                }
            }
            String loginError = null;
            // Calls from outside the SDK need a valid login state unless the function is exempt
            if (intent == null || !intent.getBooleanExtra("is_in_sdk_call", false)) {
                if (!SystemUtils.isLoginExempt(functionCode) && !AccountInfo.hasLoginState()) {
                    if (!CookieConfig.isLoginCalled()) {
                        loginError = String.format(SdkPathUtil.ERROR_FORMAT, "尚未调用登录接口");
                    } else if (TextUtils.isEmpty(AccountInfo.getQt())) {
                        loginError = String.format(SdkPathUtil.ERROR_FORMAT, "SDK无登录状态QT");
                    } else if (TextUtils.isEmpty(AccountInfo.getAccessToken())) {
                        loginError = String.format(SdkPathUtil.ERROR_FORMAT, "SDK无登录状态access_token");
                    }
                }
                if (!TextUtils.isEmpty(loginError)) {
                    ((ControllableActivity) target).execCallback(loginError);
                    ((Activity) target).finish();
                    return;
                }
            }
            // The callback id is rewritten before delegating, so the login activity resolves the
            // wrapped callback.
            if (this.loginDispatcher != null && (functionCode & 256) == 256) {
                PluginLog.log("DispatcherSocial", "switch to login dispatcher!");
                hookLoginCallback(target, intent, functionCode);
                this.loginDispatcher.startOutSDK(target, functionCode, intent);
            } else if (this.payDispatcher == null || (functionCode & 1024) != 1024) {
                // Drop a repeated launch of the same function while its activity is still showing in the same orientation
                synchronized (activityRef) {
                    Activity activity = (Activity) activityRef.get();
                    int orientation = ((Activity) target).getResources().getConfiguration().orientation;
                    if (lastFunctionCode == functionCode && activity != null && !activity.isFinishing() && lastOrientation == orientation) {
                        ((Activity) target).finish();
                        return;
                    } else {
                        // The record is updated before the switch, so even an unrecognised code
                        // becomes the last launch and blocks an immediate repeat of itself.
                        lastFunctionCode = functionCode;
                        activityRef = new WeakReference(target);
                        lastOrientation = orientation;
                    }
                }
                switch (functionCode) {
                    case 263:
                        action = new LoginLauncher();
                        break;
                    case 526:
                        action = new InviteFriendLauncher();
                        break;
                    case 527:
                        action = new FriendListLauncher();
                        break;
                    case 529:
                        action = new ExtraInviteLauncher();
                        break;
                    case 531:
                        action = new PromptDlgModule();
                        break;
                    case 2049:
                        action = new Code2049Launcher();
                        break;
                    case 2050:
                        action = new QuitLauncher();
                        break;
                    case 2057:
                        // System messages are turned off for this activity before code 2057's
                        // launcher runs.
                        SystemMessageManager.getInstance((Activity) target).setEnabled(false);
                        action = new Code2057Launcher();
                        break;
                    case 2059:
                        action = new SysMessageLauncher();
                        break;
                    case 2068:
                        action = new Code2068Launcher();
                        break;
                    case 2069:
                        action = new ShareLauncher();
                        break;
                    case 2071:
                        action = new WeiboShareLauncher();
                        break;
                    case 2072:
                        action = new CompetitionBulletinLauncher();
                        break;
                    case 2073:
                        action = new CompetitionLauncher();
                        break;
                    case 2074:
                        action = new GiftLauncher();
                        break;
                    case 2075:
                        action = new HomepageLauncher();
                        break;
                    case 2076:
                        action = new ConfirmAddressLauncher();
                        break;
                    case 2077:
                        action = new ExchangeBoxLauncher();
                        break;
                    case 2078:
                        action = new ExchangeLogLauncher();
                        break;
                    case 2079:
                        action = new GiftDetailLauncher();
                        break;
                    case 2080:
                        action = new EarnGoldLauncher();
                        break;
                    case 2081:
                        action = new PersonalLauncher();
                        break;
                    case 2082:
                        action = new FloatGuideLauncher();
                        break;
                    default:
                        PluginLog.log("DispatcherSocial", "Unrecognizedfunction code: " + functionCode);
                        break;
                }
                // For an unrecognised code, no launcher runs and the target activity is left as it
                // is.
                if (action != null) {
                    action.run(target, intent);
                }
            } else {
                PluginLog.log("DispatcherSocial", "switch to pay dispatcher!");
                // The current access token is read at call time and added to the intent for the
                // pay dispatcher; a null intent is passed on without it.
                if (intent != null) {
                    intent.putExtra("access_token", AccountInfo.getAccessToken());
                }
                this.payDispatcher.startOutSDK(target, functionCode, intent);
            }
        } else {
            ((Activity) target).finish();
        }
    }
}
