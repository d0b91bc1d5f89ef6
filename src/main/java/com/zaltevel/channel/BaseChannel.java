package com.zaltevel.channel;

import android.content.Context;
import android.content.Intent;

import com.zaltevel.common.CommonUtil;
import com.zaltevel.common.MapHelper;
import com.zaltevel.common.SdkState;
import com.zaltevel.extension.ExtensionManager;
import com.zaltevel.listener.HTExitListener;
import com.zaltevel.listener.HTLoginListener;
import com.zaltevel.listener.HTLogoutListener;
import com.zaltevel.listener.HTPayListener;
import com.zaltevel.listener.UserInfoListener;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTSDKInfo;
import com.zaltevel.model.HTUser;
import com.zaltevel.stats.StatisticsReporter;
import com.zaltevel.stats.UserInfoHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * Base of a channel adapter: keeps the session (user, role, product) and reports every result to
 * the game's listeners and to the extensions. A channel overrides the calls its SDK needs.
 */
public abstract class BaseChannel {

    protected Context mContext;
    protected HTSDKInfo sdkInfo;
    protected HTPayInfo productInfo;
    protected HTUser userInfo;
    /** The game server's user info of the logged-in user: "id", "name". */
    protected Map<String, String> userExtras;
    protected String serverId;
    protected String serverName;
    protected String roleId;
    protected String roleName;
    protected int roleLevel;
    protected String pendingOrderNumber;
    protected String pendingServerId;
    protected JSONObject pendingCustomData;

    public HTLoginListener mLoginListener;
    public HTLogoutListener mLogoutListener;
    public HTPayListener mPayListener;
    public HTExitListener mExitListener;

    public void onCreate(Context context) {
        mContext = context;
        sdkInfo = SdkState.getInstance().sdkInfo != null ? SdkState.getInstance().sdkInfo : new HTSDKInfo();
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The channel id. */
    public abstract String getExtendKey();

    public abstract String getChannelSDKVersion();

    /** Login; the channel opens its login screen. */
    public void register(Map<String, String> customParsMap) {
    }

    /** Account switch; the channel opens its switch screen. */
    public void login(Map<String, String> customParsMap) {
    }

    public void doPay(HTPayInfo payInfo) {
        productInfo = payInfo;
    }

    public void doExit() {
    }

    protected void showFloatButton(boolean isShow) {
    }

    /** Keeps the role fields and reports the role to the game's server. */
    public void onEnterGame(Map<String, String> customParsMap) {
        serverId = MapHelper.getString(customParsMap, "cp_server_id");
        serverName = MapHelper.getString(customParsMap, "cp_server_name");
        roleId = MapHelper.getString(customParsMap, "role_id");
        roleName = MapHelper.getString(customParsMap, "role_name");
        roleLevel = MapHelper.getInt(customParsMap, "role_level");
        new StatisticsReporter().reportRoleInfo(customParsMap);
    }

    public void onGameLevelChanged(int newLevel) {
        roleLevel = newLevel;
    }

    protected void runAsync(Runnable runnable) {
        new Thread(runnable).start();
    }

    /**
     * Exchanges the channel token (tokenMap "token") for the user on the game's server. A user
     * starts the session; the game and the extensions hear the login result (no user: a login
     * failure). notify: the one caller passes true, so the result is always reported.
     */
    protected void sendLoginRequest(Map<String, String> tokenMap, final Map<String, String> customParsMap, boolean notify) {
        new UserInfoHandler().requestUserInfo(tokenMap, new UserInfoListener() {
            @Override
            public void onUserInfoResult(String requestTag, Map<String, String> info) {
                if (info == null || CommonUtil.isEmpty(info.get("id"))) {
                    onLoginFailed(HTError.getLoginFailError());
                    return;
                }
                HTUser user = new HTUser();
                user.userId = info.get("id");
                user.platformUserId = info.get("id");
                userInfo = user;
                userExtras = info;
                if (mLoginListener != null) {
                    mLoginListener.onHTLoginCompleted(user, customParsMap);
                }
                ExtensionManager.getInstance().listener.onLoginCompleted(user);
            }
        });
    }

    /** Ends the session; a logged-in user is reported as logged out. */
    protected void resetSession(Map<String, String> customParsMap) {
        HTUser oldUser = userInfo;
        userInfo = null;
        userExtras = null;
        if (oldUser == null) {
            return;
        }
        if (mLogoutListener != null) {
            mLogoutListener.onHTLogoutCompleted(oldUser, customParsMap);
        }
        ExtensionManager.getInstance().listener.onLogoutCompleted();
    }

    protected void onLoginFailed(HTError error) {
        if (mLoginListener != null) {
            mLoginListener.onHTLoginFailed(error);
        }
        ExtensionManager.getInstance().listener.onHTLoginFailed(error);
    }

    protected void onPaySuccess(HTPayResult result) {
        if (mPayListener != null) {
            mPayListener.onHTPayCompleted(result);
        }
        ExtensionManager.getInstance().listener.onPayCompleted(result, productInfo.cpExtendInfo);
    }

    protected void onPayFailed(HTError error) {
        if (mPayListener != null) {
            mPayListener.onHTPayFailed(error);
        }
        ExtensionManager.getInstance().listener.onHTPayFailed(error);
    }

    protected void onExitConfirmed() {
        if (mExitListener != null) {
            mExitListener.onHTThirdPartyExit();
        }
        ExtensionManager.getInstance().listener.onHTThirdPartyExit();
    }
}
