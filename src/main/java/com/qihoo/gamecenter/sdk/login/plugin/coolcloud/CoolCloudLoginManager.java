/*
 * Drives the Qiku account login for the game SDK and reports its outcome to the host activity.
 * init must run first: it decides whether the feature is on, and only then creates the account,
 * user-info client and Handler that every later step shares. startLoginActivity takes over a
 * ControllableActivity, shows a progress view and runs a CoolCloudLogin. Its callbacks turn into a
 * JSON result, a redispatch with a new function_code, or a switch to another flow, and each path
 * finishes the activity. The Qiku token from the last successful login is kept so checkQikuToken
 * can re-authenticate it later.
 */
package com.qihoo.gamecenter.sdk.login.plugin.coolcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.coolcloud.uac.android.api.ErrInfo;
import com.coolcloud.uac.android.api.OnResultListener;
import com.coolcloud.uac.android.api.qiku.QikuAccount;
import com.coolcloud.uac.android.api.support.UserInfo;
import com.coolcloud.uac.android.common.util.KVUtils;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.ControllableActivity;
import com.qihoo.gamecenter.sdk.common.config.CookieConfig;
import com.qihoo.gamecenter.sdk.common.util.BackgroundUtil;
import com.qihoo.gamecenter.sdk.common.util.SystemPropertyUtil;
import com.qihoo.gamecenter.sdk.common.util.SystemUtils;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil2;
import com.qihoo.gamecenter.sdk.login.plugin.ActivityControl;
import com.qihoo.gamecenter.sdk.login.plugin.ErrorMessages;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.CursorUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.LogUtil;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.suspend.personal.LoginBroadcastHelper;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class CoolCloudLoginManager {

    private static final String TAG = "CoolCloudLoginManager";

    /**
     * Created eagerly, so every caller of getInstance shares the fields below.
     */
    private static CoolCloudLoginManager instance = new CoolCloudLoginManager();

    /**
     * account, userInfo and handler are assigned only by init when the feature is enabled, and
     * stay null otherwise.
     */
    private QikuAccount account = null;
    private UserInfo userInfo = null;
    private Handler handler = null;

    private boolean enabled = false;

    /**
     * Written only by a successful login in startLoginActivity and read by checkQikuToken; each
     * successful login replaces it.
     */
    private CoolCloudLogin.QikuTokenInfo qikuToken = null;

    public static CoolCloudLoginManager getInstance() {
        return instance;
    }

    /**
     * Produces an object with errno, errmsg and data.access_token, for example errno 0, errmsg
     * "ok" and data.access_token "abc". org.json drops a key whose value is null, so a null
     * message or token is left out rather than sent as null. If building the JSON throws, a fixed
     * string with errno -1 and an empty access_token is returned instead.
     */
    private String buildResultJson(int errorCode, String errorMsg, String token) {
        try {
            JSONObject result = new JSONObject();
            result.put("errno", errorCode);
            result.put("errmsg", errorMsg);

            JSONObject dataObj = new JSONObject();

            dataObj.put("access_token", token);

            result.put("data", dataObj);

            return result.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "{\"data\":{\"state\":\"test_state111\",\"access_token\":\"\"},\"errno\":-1}";
    }

    /**
     * A null or empty message is sent as "" so the stat event always carries all three keys.
     */
    private void reportLoginFailed(int errcode, String errmsg) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("login_account_type", "qiku_account");
        params.put("login_error_no", errcode + "");
        params.put("login_error_msg", TextUtils.isEmpty(errmsg) ? "" : errmsg);
        QHStatDo.event("360sdk_login_failed", params);
    }

    /**
     * Turns the feature on when either check passes. One check is the UI-version property
     * containing "360". The other is the app's channel appearing in the configured channel set.
     * For example, with channels {"a","b"} and channel "b", the feature is enabled even off that
     * OS. A null or empty channel set counts as no match.
     */
    private void checkEnabled(Context context) {

        LogUtil.debug(TAG,
                  "init enable coolcloud login");

        boolean isIn360OS = false;

        if (is360Os()) {
            LogUtil.debug(TAG, "in 360OS");
            QHStatDo.event("360sdk_common_qiku_device_init", null);
            isIn360OS = true;
        }

        boolean isConfigChannel = false;
        Set<String> cfg = ChannelConfig.getChannels(context);

        LogUtil.debug(TAG, "channel cfg: ", cfg);
        
        if (cfg != null && !cfg.isEmpty()) {
            String channelId = SystemUtils.getChannel(context);
            if (cfg.contains(channelId)) {
                LogUtil.debug(TAG, "in channel config");
                QHStatDo.event("360sdk_common_qiku_channel_init", null);
                isConfigChannel = true;
            }
        }

        LogUtil.debug(TAG, "coolcloud login disabled!");

        // Recomputed on every call, so the value always reflects the latest check.
        enabled = isIn360OS || isConfigChannel;
    }

    /**
     * Must run before any login or token check, because those read account, userInfo and handler.
     * A new Handler binds to the calling thread's Looper, so this needs a thread with a Looper.
     * Every callback posted later runs on that thread.
     */
    public void init(Context context) {
        LogUtil.debug(TAG, "init called!");

        checkEnabled(context);

        if (!isEnabled()) {
            LogUtil.debug(TAG,
                      "need not init return!");
            return;
        }

        account = QikuAccount.get(context, "YOUR_QIKU_APP_ID");

        // Fetched once here and reused by every CoolCloudLogin this manager creates.
        userInfo = account.getUserInfo();

        handler = new Handler();
        LogUtil.debug(TAG, "init call e");
    }

    /**
     * Works on a copy, so the caller's intent keeps its function_code. The value 258 makes
     * CoolCloudLogin.convertLoginParams send loginType "new" on the next attempt. The dispatch
     * carries no callback.
     */
    private void retryLogin(Context context, Intent info) {
        LogUtil.debug(TAG, "loginRetry Entry!");
        Intent retryIntent = new Intent(info);
        retryIntent.removeExtra("function_code");
        retryIntent.putExtra("function_code", 258);
        CursorUtils.dispatch(context, retryIntent, null);
    }

    /**
     * Same copy-and-dispatch pattern with function_code 268; used when the user picks the other
     * login option from the Qiku screen.
     */
    public void startLoginFlow(Context context, Intent info) {
        Intent loginIntent = new Intent(info);
        loginIntent.removeExtra("function_code");
        loginIntent.putExtra("function_code", 268);
        CursorUtils.dispatch(context, loginIntent, null);
    }

    /**
     * True only for a non-empty property value that contains "360"; a missing property yields
     * false.
     */
    private boolean is360Os() {
        String s = SystemPropertyUtil.get("ro.build.uiversion");
        return !TextUtils.isEmpty(s) && s.contains("360");
    }

    private void reportLoginSuccess() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("login_account_type", "qiku_account");
        QHStatDo.event("360sdk_login_success", params);
    }

    private void reportLoginStart() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("login_account_type", "qiku_account");
        QHStatDo.event("360sdk_login_start", params);
    }

    /**
     * The only one of the three dispatch helpers that forwards the caller's callback, with
     * function_code 257.
     */
    public void dispatchLogin(Context context, Intent info,
                              IDispatcherCallback callback) {
        Intent loginIntent = new Intent(info);
        loginIntent.removeExtra("function_code");
        loginIntent.putExtra("function_code", 257);
        CursorUtils.dispatch(context, loginIntent, callback);
    }

    /**
     * The container must also be an Activity and a ControllableActivity, because it is cast to
     * both. The Activity cast sits outside the try, so a mismatch there throws to the caller.
     * Orientation and the window feature are applied here, before onCreateControl calls
     * setContentView. The network check at the end runs whether or not installing the control
     * succeeded.
     */
    public void startLoginActivity(final ActivityContainer container,
                                   final Intent intent) {

        final Activity activity = (Activity) container;

        CursorUtils.setScreenOrientation(intent.getBooleanExtra("screen_orientation", true),
                      activity);
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LogUtil.debug(TAG, "设置横竖屏");

        // Only installing the control is guarded. If that throws, the error is logged and the
        // activity is left without this control.
        try {
            ((ControllableActivity) container).setActivityControl(new ActivityControl(container) {
                private ManualLoginProgress progressView;

                public void onCreateControl(Bundle savedInstanceState) {
                    super.onCreateControl(savedInstanceState);
                    LogUtil.debug(TAG,
                              "onCreateControl entry!");
                    
                    // ui_bg_invalid set to true skips the background picture; when it is absent,
                    // the picture is applied.
                    boolean uiBackground = !intent.getBooleanExtra("ui_bg_invalid", false);

                    if ( uiBackground ){
                        String backgroundPic = intent
                            .getStringExtra("ui_background_pictrue");
                        BackgroundUtil.setBackgroundPicture(backgroundPic);
                    }
                    
                    this.progressView = new ManualLoginProgress(activity,
                                                                null);
                    
                    activity.setContentView(this.progressView);
                    
                    this.progressView
                        .setMessage("正在登录...");
                    
                    // Built with the manager's shared account, userInfo and handler, so init must
                    // have enabled the feature first. CoolCloudLogin posts every callback below
                    // through that handler.
                    CoolCloudLogin coolLogin = new CoolCloudLogin(
                        account,
                        userInfo,
                        handler,
                        new CoolCloudLogin.LoginCallback() {

                            public void onLoginSuccess(int errno, String errMsg,
                                                       String qid,
                                                       String token,
                                                       String qihooToken,
                                                       Bundle qikuUser,
                                                       CoolCloudLogin.QikuTokenInfo qikuToken) {

                                // Any missing piece counts as failure, even with errno 0: an empty
                                // qid, empty tokens, a null user bundle, or an invalid Qiku token.
                                // That path shows a toast, redispatches a retry and finishes. It
                                // delivers no result JSON and reports no failure stat.
                                if (errno != 0 || TextUtils.isEmpty(qid)
                                        || TextUtils.isEmpty(token)
                                        || TextUtils.isEmpty(qihooToken)
                                        || qikuUser == null
                                        || qikuToken == null
                                        || !qikuToken.isValid()) {

                                    ToastUtil2
                                        .show(activity,
                                           "登录失败，请稍后再试~");

                                    retryLogin(activity, intent);
                                    
                                    progressView.stop();
                                    
                                    activity.finish();

                                    return;
                                }
                                boolean sdkCalled = intent
                                    .getBooleanExtra(
                                        "is_in_sdk_call", false);

                                // is_in_sdk_call is inverted here, so an intent without the extra
                                // is treated as not in an SDK call.
                                CookieConfig.setNotInSdkCall(!sdkCalled);
                                
                                boolean debug = intent.getBooleanExtra("social_share_debug",
                                                            false);
                                
                                AccountInfo.setSocialShareDebug(debug);
                                
                                // Account and cookie state is filled in before execCallback, so
                                // whatever handles the result already sees the new login.
                                AccountInfo.setQid(activity, qid);
                                AccountInfo.setQt(qihooToken);
                                AccountInfo.setAccessToken(token);
                                
                                CookieConfig.setLoggedIn(true);
                                LoginBroadcastHelper.send(activity, true);

                                String headerIcon = KVUtils.get(qikuUser, "headimage");
                                String nickName = KVUtils.get(qikuUser, "nickname");

                                CookieConfig.setHeadImage(headerIcon);
                                CookieConfig.setNickname(nickName);

                                // Kept for checkQikuToken; validity was already checked in the
                                // guard above.
                                CoolCloudLoginManager.this.qikuToken = qikuToken;

                                // errno is 0 here because of the guard, so the result carries
                                // errno 0 and the app access token.
                                String result = buildResultJson(errno,
                                		errMsg,
                                                                token);

                                ((ControllableActivity) activity).execCallback(result);
                                CoolCloudLoginManager.this.reportLoginSuccess();

                                progressView.stop();
                                activity.finish();
                            }

                            // Unlike the invalid-data path in onLoginSuccess, this path shows the
                            // raw code and message and also records a failure stat.
                            public void onLoginError(int errno, String errMsg) {
                                LogUtil.debug(TAG,
                                          "qiku onLoginError: [", errno,
                                          "] ", errMsg);

                                ToastUtil2.show(
                                    activity,
                                    "[" + errno + "] " + errMsg);

                                CoolCloudLoginManager.this.retryLogin(activity, intent);

                                progressView.stop();

                                activity.finish();

                                CoolCloudLoginManager.this.reportLoginFailed(errno, errMsg);
                            }

                            // No result JSON is delivered here; control passes to the flow started
                            // with function_code 268.
                            public void onLoginClick() {
                                QHStatDo.event("360sdk_login_qiku_360login_click", null);
                                CoolCloudLoginManager.getInstance()
                                    .startLoginFlow(activity, intent);
                                
                                progressView.stop();
                                activity.finish();
                            }

                            // The caller receives errno -1 with an empty token, and unlike the
                            // error paths no retry is dispatched.
                            public void onLoginCancel() {
                                ((ControllableActivity) activity).execCallback(CoolCloudLoginManager.this
                                                   .buildResultJson(-1,
                                                		   					"登录取消",
                                                                            ""));

                                progressView.stop();
                                activity.finish();

                                CoolCloudLoginManager.this.reportLoginFailed(-1, "登录取消");
                            }
                        });

                    // The start stat always comes before login. Because callbacks are posted, none
                    // of them can run inside this call.
                    reportLoginStart();
                    coolLogin.login(activity, intent);
                }

                // The empty body means back presses during the login never reach the base class
                // handling.
                @Override
                public void onBackPressedControl() {
                }
            });

        } catch (Exception e) {
            LogUtil.error(TAG,
                      "set control in run error!", e);
        }
        LogUtil.debug(TAG, "转移控制权");

        CursorUtils
            .checkNetwork(activity,
               ErrorMessages
                   .getString(ErrorMessages.ResourceKey.network_not_connected),
               null);
        
        LogUtil.debug(TAG, "网络检查提示");
    }

    /**
     * With no stored token, or one lacking openId or accessToken, the callback gets
     * onChecked(false) at once on the caller's thread. Otherwise the token is re-authenticated,
     * and every result is posted to the handler. A valid token exists only after a login that used
     * account, so account is set whenever the authenticate call is reached.
     */
    public void checkQikuToken(final Context context,
                               final QikuTokenCallback callback) {

        LogUtil.debug(TAG,
                  "checkQikuToken entry! qikutoken: ", qikuToken);

        if (qikuToken == null || !qikuToken.isValid()) {
            if (callback != null) {
                callback.onChecked(false);
            }
            return;
        }

        Bundle params = new Bundle();
        params.putString("authenticateType", "accessToken");
        params.putString("accessToken", qikuToken.accessToken);
        params.putString("openId", qikuToken.openId);
        this.account.authenticate(context, params, this.handler,
                                  new OnResultListener() {

                                      // A missing ErrInfo maps to -1, matching the code used for
                                      // cancellation.
                                      private int errorCodeOf(ErrInfo info) {
                                          if (info != null) {
                                              return info.getError();
                                          }
                                          return -1;

                                      }

                                      // A missing ErrInfo gets a fixed fallback message, so
                                      // onFailed never receives a null built here.
                                      private String errorMessageOf(
                                                                    ErrInfo info) {
                                          if (info != null) {
                                              return info.getMessage();
                                          }

                                          return "校验奇酷token失败";

                                      }

                                      public void onError(
                                                          final ErrInfo errInfo) {
                                          LogUtil.debug(
                                              TAG,
                                              "check qiku token onError entry! ",
                                              errInfo);

                                          if (errInfo != null) {
                                              LogUtil.debug(
                                                  TAG,
                                                  "check qiku token errInfo: [",
                                                  errInfo.getError(), "] ",
                                                  errInfo.getMessage());
                                          }

                                          // With no callback the outcome is only logged.
                                          if (callback == null) {
                                              return;
                                          }

                                          final int errorCode = errorCodeOf(errInfo);
                                          final String errorMessage = errorMessageOf(errInfo);
                                          
                                          // Posting moves the callback to the handler's thread,
                                          // whichever thread the account library calls back on.
                                          handler.post(new Runnable() {

                                              public void run() {

                                                  // 1035 and 1051 are reported as an invalid token, not as a failure
                                                  if (1035 == errorCode
                                                          || 1051 == errorCode) {

                                                      callback.onChecked(false);

                                                  } else {
                                                      callback.onFailed(
                                                              errorCode,
                                                              errorMessage);
                                                  }
                                              }
                                          });
                                      }

                                      // Any result counts as success; the returned bundle is only
                                      // logged.
                                      public void onResult(Bundle bundle) {
                                          LogUtil.debug(
                                              TAG,
                                              "check qiku token onResult entry! ",
                                              bundle);

                                          if (callback == null) {
                                              return;
                                          }
                                          handler.post(new Runnable() {
                                              public void run() {
                                                  callback.onChecked(true);
                                              }
                                          });
                                      }

                                      // Cancellation is reported as a failure with code -1, not as
                                      // an invalid token.
                                      public void onCancel() {
                                          LogUtil.debug(
                                              TAG,
                                              "check qiku token onCancel entry!");

                                          if (callback == null) {
                                              return;
                                          }
                                          handler.post(new Runnable() {
                                              public void run() {
                                                  callback.onFailed(-1,
                                                                    "验证取消");
                                              }
                                          });
                                      }
                                  });
    }

    /**
     * Stays false until init runs checkEnabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

}
