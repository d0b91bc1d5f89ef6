/*
 * Drives the floating-icon layer for one host app through a lazily created singleton. onCreate()
 * registers broadcast receivers and a user-change listener. Float message broadcasts flow into
 * dispatchMessage(), which records per-user flags in memory and per-package flags in FloatPrefs,
 * then notifies FloatConfig of new messages. A login-success broadcast posts message 1 to a
 * handler, which runs checkFloat(). On KitKat and later, if the float has not yet been checked, it
 * requests guide data, and showFloat() opens ContainerActivity, retrying while an SDK page is on
 * top. reset() and destroy() undo the registrations, so onCreate() must run again before messages
 * are handled.
 */
package com.qihoo.gamecenter.sdk.suspend.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.UserStateNotifier;
import com.qihoo.gamecenter.sdk.common.config.CookieConfig;
import com.qihoo.gamecenter.sdk.common.util.SystemUtils;
import com.qihoo.gamecenter.sdk.suspend.BrandKeys;
import com.qihoo.gamecenter.sdk.suspend.floatwindow.FloatBroadcastHelper;
import com.qihoo.gamecenter.sdk.suspend.personal.LoginBroadcastHelper;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.request.CoordinateCallback;
import com.qihoo.gamecenter.sdk.suspend.request.CoordinateRequest;
import com.qihoo.gamecenter.sdk.suspend.request.model.GuideInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.LogUtil;
import com.qihoo.gamecenter.sdk.suspend.utils.startup.StartupHelper;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * PC 板块的Manager
 * 
 */
public class SuspendManager {

    /**
     * Filled by the first getInstance() call. The context passed on that call fixes appContext and
     * hostContext, and any later context is ignored.
     */
    private static SuspendManager instance = null;

    /**
     * Public and shared by all callers. Within this class, only reset() assigns it, setting it
     * back to -2.
     */
    public static int stateCode = -2;
    public static String lastPackageName = null;

    /**
     * 处理登录成功后的浮标检查消息
     */
    private Handler messageHandler = new Handler() {

        // Handles only what == 1, which loginReceiver sends on a successful login. Handler() with
        // no Looper argument binds to the looper of the thread that builds this singleton. Both
        // this check and the delayed retries in showFloat() therefore run on that thread.
        public void handleMessage(android.os.Message msg) {
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case 1:
                    if (hostContext == null) {
                        return;
                    }
                    checkFloat(hostContext, hostContext.getPackageName());
                default:
                    break;
            }
        };
    };

    /**
     * 浮标消息事件标识，如在线消息、系统消息、攻略更新等
     */
    private final Map floatFlags = new HashMap();

    /**
     * Receivers and FloatPrefs use the application context. hostContext keeps the context given at
     * creation, and the login flow checks and launches from it.
     */
    private final Context appContext;
    /**
     * Non-null only while a listener is registered. It clears itself on a user change so that a
     * later onCreate() can register a new one.
     */
    private UserStateNotifier.Listener loginListener;

    /**
     * 当前宿主Context
     */
    private final Context hostContext;

    private SuspendManager(Context context) {
        appContext = context.getApplicationContext();
        hostContext = context;
    }

    public static synchronized SuspendManager getInstance(Context context) {
        if (instance == null) {
            instance = new SuspendManager(context);
        }
        return instance;
    }

    /**
     * 检查坐标及其他的状态
     */
    private void checkFloat(final Context context, final String packageName) {
        if (context == null) {
            LogUtil.debug("QLocalService", "Invalid context at \u3010checkFloatOpration \u3011");
            return;
        }
        // Requests coordinates only on API 19 or higher and only while FloatPrefs says the float
        // has not been checked. In every other case it returns silently.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                && !FloatPrefs.isFloatChecked(context)) {
            String floatKey;
            final String brand = Build.BRAND;
            int sdkVersion = Build.VERSION.SDK_INT;

            if ("".equalsIgnoreCase(brand)) {
                floatKey = BrandKeys.lookup("");
            } else {
                floatKey = "";
            }
            // Sends floatKey, the brand, the SDK level as a decimal string (for example "19") and
            // the device info in that order. Only the callback below acts on the result.
            new CoordinateRequest(context, new CoordinateCallback() {

                        @Override
                        public void onResult(int what, String msg,
                                GuideInfo guideInfo) {
                            // Only a result code of 0 with non-null guide data leads anywhere, and
                            // every other result is dropped. retryCount is reset here, so each
                            // successful request gets a full budget of 20 retries.
                            if (what == 0) {
                                if (guideInfo != null) {
                                    retryCount = 0;
                                    showFloat(context, packageName, guideInfo, floatKey, brand);
                                    return;
                                }
                            }
                        }

                    }).execute(floatKey, brand, sdkVersion + "", SystemUtils.getDeviceInfo(context));
        }
    }

    /**
     * 打开定制坐标浮标对应悬浮层
     */
    private void showFloat(Context context, String packageName,
            GuideInfo guideInfo, String floatKey,
            String brand) {
        // While an SDK page is on top, it retries every 3000 ms, up to 20 times, which means at
        // most about 60 s of waiting. After that it returns without showing anything. The guide
        // data is checked only once the top check passes.
        if (isSdkActivityOnTop(context)) {
            if (this.retryCount < 20) {
                this.retryCount += 1;
                messageHandler.postDelayed(new Runnable() {
                    public void run() {
                        LogUtil.debug("QLocalService", "SDK activity is on TOP.");
                        showFloat(context, packageName, guideInfo, floatKey, brand);
                    }
                }, 3000L);
            }
            return;
        }
        if ((guideInfo == null) || (!guideInfo.isValid())) {
            LogUtil.debug("QLocalService", "invalid param.");
            return;
        }

        Intent intent = new Intent();
        // The value is true only when the host is in landscape at launch time, and false for
        // portrait or undefined orientation.
        intent.putExtra("screen_orientation", Configuration.ORIENTATION_LANDSCAPE == context.getResources()
                .getConfiguration().orientation);
        intent.putExtra("is_in_sdk_call", true);
        // A non-Activity context, such as an application context, needs FLAG_ACTIVITY_NEW_TASK to
        // start an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("g_uitype", guideInfo.getUiType());
        intent.putExtra("key_contt1", guideInfo.getContent1());
        intent.putExtra("key_contt2", guideInfo.getContent2());
        intent.putExtra("", floatKey);
        intent.putExtra("function_code", 2082);
        // The class name is resolved inside the package of the given context, so ContainerActivity
        // must live in the host app.
        intent.setClassName(context, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
        context.startActivity(intent);
    }

    /**
     * 设置浮标各种标识状态
     */
    private void updateFlag(String packagename, String actionname) {
        // Every key except "float_guides" ends with the current uid, so flags are kept per user,
        // and a different uid reads a different set of flags. The package name is checked only for
        // emptiness and is not part of any key. Unknown actions change nothing. A new-gift action
        // sets both "gift" and "float_mygift_more". The no-more action clears only
        // "float_mygift_more". Example: with uid 42, a new system message sets "float_msg42" to
        // true.
        if (TextUtils.isEmpty(packagename) || TextUtils.isEmpty(actionname)) {
            return;
        }
        if ("action_receive_new_service_message".equals(actionname)) {
            // PC 在线消息
            this.floatFlags.put("service" + getUid(), Boolean.valueOf(true));
            return;
        }
        if ("action_receive_new_system_message".equals(actionname)) {
            // PC 系统消息
            this.floatFlags.put("float_msg" + getUid(), Boolean.valueOf(true));
            return;
        }
        if ("action_receive_new_strategy_message".equals(actionname)) {
            // PC 攻略更新
            this.floatFlags.put("float_guides", Boolean.valueOf(true));
            return;
        }
        if ("action_no_new_service_message".equals(actionname)) {
            // PC 无在线消息
            this.floatFlags.put("service" + getUid(), Boolean.valueOf(false));
            return;
        }
        if ("action_no_new_system_message".equals(actionname)) {
            // PC 无系统消息
            this.floatFlags.put("float_msg" + getUid(), Boolean.valueOf(false));
            return;
        }
        if ("action_receive_new_paysale_message".equals(actionname)) {
            // 钱包有红包
            this.floatFlags.put("wallet" + getUid(), Boolean.valueOf(true));
            return;
        }
        if ("action_no_new_paysale_message".equals(actionname)) {
            // 钱包无红包
            this.floatFlags.put("wallet" + getUid(), Boolean.valueOf(false));
            return;
        }
        if ("action_receive_new_mygift_message".equals(actionname)) {
            // 有我的礼包
            this.floatFlags.put("gift" + getUid(), Boolean.valueOf(true));
            this.floatFlags.put("float_mygift_more" + getUid(), Boolean.valueOf(true));
            return;
        }
        if ("action_no_new_mygift_message".equals(actionname)) {
            // 无我的礼包
            this.floatFlags.put("gift" + getUid(), Boolean.valueOf(false));
            return;
        }
        if ("action_no_new_mygift_message_more".equals(actionname))
        // 无更多礼包
        {
            this.floatFlags.put("float_mygift_more" + getUid(), Boolean.valueOf(false));
        }
    }

    /**
     * 注册浮标消息事件广播
     */
    private void registerMessageReceiver() {
        FloatBroadcastHelper.register(this.appContext, messageReceiver);
    }

    /**
     * 注册用户登录状态监听器
     */
    private void registerLoginListener() {
        // The listener is registered only once. On a user change it clears its own field and calls
        // reset().
        if (loginListener == null) {
            loginListener = new UserStateNotifier.Listener() {
                @Override
                public void onUserChanged() {
                    loginListener = null;
                    reset();
                }
            };
            UserStateNotifier.getInstance().register(loginListener);
        }
    }

    private void unregisterMessageReceiver() {
        FloatBroadcastHelper.unregister(this.appContext, messageReceiver);
    }

    /**
     * 重置各资源状态
     */
    public void reset() {
        // Clears FloatConfig, puts stateCode back to -2, then unregisters the receivers through
        // destroy(). The in-memory flags in floatFlags are left as they are.
        FloatConfig.getInstance().clear();
        stateCode = -2;
        destroy();
    }

    /**
     * Null messages, or messages with an empty action or package, are dropped. updateFlag() runs
     * first, then the matching branch persists flags for the message's package. Every "receive"
     * branch also sets that package's new-message flag and the host's flag, then notifies
     * FloatConfig. The "no" branches clear only their own flag and notify no one. Example: a
     * new-gift action for package p sets MyGift, MyGiftMore and NewMessage for p, sets the host's
     * flag, and calls notifyNewMessage(p). The strategy action changes only the in-memory map.
     */
    public void dispatchMessage(FloatMessage floatMessage) {
        if ((floatMessage == null) || (TextUtils.isEmpty(floatMessage.getAction()))
                || (TextUtils.isEmpty(floatMessage.getPackageName()))) {
            return;
        }
        updateFlag(floatMessage.getPackageName(), floatMessage.getAction());
        // PC 在线消息
        if ("action_receive_new_service_message".equals(floatMessage.getAction())) {
            FloatPrefs.setServiceMessageFlag(this.appContext, floatMessage.getPackageName(), true);

            FloatPrefs.setNewMessageFlag(this.appContext, floatMessage.getPackageName(), true);

            // This flag is stored under FloatConfig's host package, not under the package named in
            // the message.
            FloatPrefs.setHostNewMessageFlag(this.appContext, FloatConfig.getInstance().getHostPackage(),
                    true);

            FloatConfig.getInstance().notifyNewMessage(floatMessage.getPackageName());
            return;

        }

        // PC 系统消息
        if ("action_receive_new_system_message".equals(floatMessage.getAction())) {
            FloatPrefs.setSystemMessageFlag(this.appContext, floatMessage.getPackageName(), true);

            FloatPrefs.setNewMessageFlag(this.appContext, floatMessage.getPackageName(), true);

            FloatPrefs.setHostNewMessageFlag(this.appContext, FloatConfig.getInstance().getHostPackage(),
                    true);

            FloatConfig.getInstance().notifyNewMessage(floatMessage.getPackageName());
            return;

        }

        // 福利消息
        if ("action_receive_new_benefit_message".equals(floatMessage.getAction())) {

            // The benefit action has no flag of its own and is not tracked by updateFlag(). It
            // only raises the new-message flags and the notification.
            FloatPrefs.setNewMessageFlag(this.appContext, floatMessage.getPackageName(), true);

            FloatPrefs.setHostNewMessageFlag(this.appContext, FloatConfig.getInstance().getHostPackage(),
                    true);

            FloatConfig.getInstance().notifyNewMessage(floatMessage.getPackageName());
            return;
        }

        // PC 无在线消息
        if ("action_no_new_service_message".equals(floatMessage.getAction())) {

            // Clearing the service flag leaves the package's and the host's new-message flags set.
            FloatPrefs.setServiceMessageFlag(this.appContext, floatMessage.getPackageName(), false);
            return;
        }

        // PC 无系统消息
        if ("action_no_new_system_message".equals(floatMessage.getAction())) {

            FloatPrefs.setSystemMessageFlag(this.appContext, floatMessage.getPackageName(), false);
            return;
        }

        // 钱包红包信息
        if ("action_receive_new_paysale_message".equals(floatMessage.getAction())) {

            FloatPrefs.setPaySaleFlag(this.appContext, floatMessage.getPackageName(), true);

            FloatPrefs.setNewMessageFlag(this.appContext, floatMessage.getPackageName(), true);

            FloatPrefs.setHostNewMessageFlag(this.appContext, FloatConfig.getInstance().getHostPackage(),
                    true);

            FloatConfig.getInstance().notifyNewMessage(floatMessage.getPackageName());
            return;

        }

        // 有礼包信息
        if ("action_receive_new_mygift_message".equals(floatMessage.getAction())) {

            FloatPrefs.setMyGiftFlag(this.appContext, floatMessage.getPackageName(), true);

            FloatPrefs.setMyGiftMoreFlag(this.appContext, floatMessage.getPackageName(), true);

            FloatPrefs.setNewMessageFlag(this.appContext, floatMessage.getPackageName(), true);

            FloatPrefs.setHostNewMessageFlag(this.appContext, FloatConfig.getInstance().getHostPackage(),
                    true);

            FloatConfig.getInstance().notifyNewMessage(floatMessage.getPackageName());
            return;
        }

        // 无钱包红包信息
        if ("action_no_new_paysale_message".equals(floatMessage.getAction())) {

            FloatPrefs.setPaySaleFlag(this.appContext, floatMessage.getPackageName(), false);
            return;

        }

        // 无礼包信息
        if ("action_no_new_mygift_message".equals(floatMessage.getAction())) {

            FloatPrefs.setMyGiftFlag(this.appContext, floatMessage.getPackageName(), false);
            return;

        }

        // 无更多礼包信息
        if ("action_no_new_mygift_message_more".equals(floatMessage.getAction())) {

            FloatPrefs.setMyGiftMoreFlag(this.appContext, floatMessage.getPackageName(), false);

        }
    }

    /**
     * Stops FloatConfig and unregisters the three receivers. It leaves the UserStateNotifier
     * listener and the in-memory flags as they are.
     */
    public void destroy() {
        LogUtil.debug("QLocalService", "destroy().");

        FloatConfig.getInstance().destroy();
        StatBroadcastHelper.unregister(appContext, statReceiver);
        unregisterMessageReceiver();
        LoginBroadcastHelper.unregister(appContext, loginReceiver);
    }

    /**
     * 判断栈顶Activity是否为SDK相关页面
     */
    public boolean isSdkActivityOnTop(Context context) {
        // Looks only at the single top running task and expects the returned list to hold at least
        // one entry. It returns true only when the top activity belongs to the context's own
        // package and its class matches the fixed list or FloatConfig.isSdkActivity(). In every
        // other case, including a null context, it returns false.
        if (context != null) {
            List<ActivityManager.RunningTaskInfo> taskList = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            ComponentName topActivity = taskList.get(0).topActivity;

            String packageName = topActivity.getPackageName();
            String className = topActivity.getClassName();
            if ((context.getPackageName().equals(packageName))
                    && (("com.qihoo.gamecenter.sdk.activity.ContainerActivity".equals(className))
                            || ("com.qihoopay.insdk.activity.ContainerActivity".equals(className))
                            || ("com.alipay.sdk.app.H5PayActivity".equals(className))
                            || ("com.zentero.qcoinpay.QcoinActivity".equals(className))
                            || (FloatConfig.getInstance().isSdkActivity(className)) || (className.contains(""))
                            || (className.contains("com.coolcloud.uac.android"))
                            || (className.contains("com.iapppay.pay.channel.weixinpay.WeixinWapPayActivity"))
                            || (className.contains("com.junnet.heepay.ui.activity.WelcomeActivity"))
                            || (className.contains("com.junnet.heepay.ui.activity.WechatPaymentActivity"))
                            || (className.contains("com.ipaynow.plugin.activity.PayMethodActivity")) || (className
                                .contains("com.ipaynow.plugin.inner_plugin.wechat_plugin.activity.WeChatNotifyActivity"))))
                return true;
        }
        return false;
    }

    /**
     * Read fresh from CookieConfig on each call, so the flag getters follow the currently
     * logged-in uid.
     */
    public String getUid() {
        return CookieConfig.getUid();
    }

    public String getChannel() {
        return CookieConfig.getChannel();
    }

    /**
     * Reads "float_msg" plus the uid. An absent key gives false, so a user with no recorded
     * message reads as disabled.
     */
    public boolean isFloatMsgEnabled() {
        if (this.floatFlags == null) {
            return false;
        }
        if (this.floatFlags.containsKey("float_msg" + getUid())) {
            return ((Boolean) this.floatFlags.get("float_msg" + getUid())).booleanValue();
        }
        return false;
    }

    /**
     * The same lookup as above with the "service" prefix, for online service messages.
     */
    public boolean isServiceEnabled() {
        if (this.floatFlags == null) {
            return false;
        }
        if (this.floatFlags.containsKey("service" + getUid())) {
            return ((Boolean) this.floatFlags.get("service" + getUid())).booleanValue();
        }
        return false;
    }

    /**
     * Uses the "wallet" prefix, which the paysale actions set and clear.
     */
    public boolean isWalletEnabled() {
        if (this.floatFlags == null) {
            return false;
        }
        if (this.floatFlags.containsKey("wallet" + getUid())) {
            return ((Boolean) this.floatFlags.get("wallet" + getUid())).booleanValue();
        }
        return false;
    }

    /**
     * Uses the "gift" prefix. It is set by a new-gift action and cleared by the no-gift action.
     */
    public boolean isGiftEnabled() {
        if (this.floatFlags == null) {
            return false;
        }
        if (this.floatFlags.containsKey("gift" + getUid())) {
            return ((Boolean) this.floatFlags.get("gift" + getUid())).booleanValue();
        }
        return false;
    }

    /**
     * Uses the "float_mygift_more" prefix, which the no-more-gift action clears.
     */
    public boolean isMyGiftMoreEnabled() {
        if (this.floatFlags == null) {
            return false;
        }
        if (this.floatFlags.containsKey("float_mygift_more" + getUid())) {
            return ((Boolean) this.floatFlags.get("float_mygift_more" + getUid())).booleanValue();
        }
        return false;
    }

    /**
     * Any Throwable is logged and swallowed. Once a step throws, the steps after it are skipped
     * and only part of the setup is registered.
     */
    public void onCreate() {
        try {
            LogUtil.debug("QLocalService", " come to  onCreate.");
            // 注册统计事件广播
            StatBroadcastHelper.register(this.appContext, this.statReceiver);
            registerMessageReceiver();
            // 注册用户登录状态监听器
            registerLoginListener();
            StartupHelper.init(this.appContext);
 
            FloatConfig.getInstance().init(this.appContext);

            // The login receiver is registered last, after FloatConfig is initialised, because
            // checkFloat() depends on that setup.
            LoginBroadcastHelper.register(this.appContext, loginReceiver);
        } catch (Throwable throwable) {
            LogUtil.error("QLocalService", throwable);
        }
    }

    /**
     * 统计事件广播
     */
    private final BroadcastReceiver statReceiver = new BroadcastReceiver() {
        // Both extras must be non-empty. The event is recorded only when the package extra equals
        // this app's own package, so stat broadcasts meant for other packages are ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String pkgname = intent.getStringExtra("360floatsdk.stat.action.param.pkgname");
            String event = intent.getStringExtra("360floatsdk.stat.action.param.event");

            if (!TextUtils.isEmpty(pkgname) && !TextUtils.isEmpty(event)) {
                LogUtil.debug("QLocalService", "pkgname:" + pkgname + " ---- event:" + event);
                if (context.getApplicationContext().getPackageName().equals(pkgname)) {
                    QHStatDo.event(context.getApplicationContext(), event, null);
                }
            }

        }
    };

    /**
     * 监听浮标消息事件广播
     */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Turns the broadcast action and its "packagename" extra into a FloatMessage. An empty
            // action or package drops the broadcast before dispatch.
            if (intent == null || context == null) {
                return;
            }
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            String packname = intent.getStringExtra("packagename");
            LogUtil.debug("QLocalService", "packname:" + packname + "  ------action-----  " + action);
            if (packname == null || TextUtils.isEmpty(packname)) {
                return;
            }
            FloatMessage floatMessage = new FloatMessage();
            floatMessage.setAction(action);
            floatMessage.setPackageName(packname);
            dispatchMessage(floatMessage);
        }

    };

    /**
     * Counts the delayed showFloat() retries against the cap of 20. The coordinate callback sets
     * it back to 0 after each successful request.
     */
    int retryCount = 0;

    /**
     * 登录状态变更广播
     */
    BroadcastReceiver loginReceiver = new BroadcastReceiver() {

        // A missing "login_success" extra counts as false. On success, the work goes to
        // messageHandler and is not done in the receiver, so checkFloat() runs on the handler's
        // thread.
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            boolean isSucc = intent.getBooleanExtra("login_success", false);

            LogUtil.debug("QLocalService", "mLoginReceiver  has received  broadcast." + "isSucc=" + isSucc);

            if (isSucc) {
                messageHandler.sendEmptyMessage(1);
            }
        }
    };

}
