/*
 * Lazily created singleton that holds one fixed Qihoo360Channel and, for each game call, tells the
 * ExtensionManager's listener first and then the channel. The game's result listeners are stored
 * straight into the channel's public fields. BaseChannel's report methods call them there when
 * they are non-null, and the same report methods also pass each result on to the extensions.
 */
package com.zaltevel.channel;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.zaltevel.common.SdkLog;
import com.zaltevel.common.SdkState;
import com.zaltevel.extension.ExtensionManager;
import com.zaltevel.listener.HTExitListener;
import com.zaltevel.listener.HTLoginListener;
import com.zaltevel.listener.HTLogoutListener;
import com.zaltevel.listener.HTPayListener;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTPayInfo;

import java.util.Map;

/**
 * The game's entry to the proxy SDK: passes each game call to the channel (360) and to the
 * extensions. Set SdkState's gameInfo and the listeners before onCreate.
 */
public class ChannelManager {

    /**
     * Created on the first getInstance call and never replaced, so every caller shares the same
     * channel and session.
     */
    private static ChannelManager instance;

    /**
     * Fixed at construction; getChannelId is this channel's extend key.
     */
    private final BaseChannel channel = new Qihoo360Channel();

    public static ChannelManager getInstance() {
        if (instance == null) {
            instance = new ChannelManager();
        }
        return instance;
    }

    public BaseChannel getChannel() {
        return channel;
    }

    public String getChannelId() {
        return channel.getExtendKey();
    }

    /**
     * A listener set after a login has started still receives its result, because the channel
     * reads the field when the reply arrives.
     */
    public void setLogoinListener(HTLoginListener listener) {
        channel.mLoginListener = listener;
    }

    public void setLogoutListener(HTLogoutListener listener) {
        channel.mLogoutListener = listener;
    }

    public void setPayListener(HTPayListener listener) {
        channel.mPayListener = listener;
    }

    public void setExitListener(HTExitListener listener) {
        channel.mExitListener = listener;
    }

    /** The context is set first: the extensions read their config through it. */
    public void onCreate(Activity activity) {
        SdkState.getInstance().mContext = activity;
        // Here and in each lifecycle call, the extensions are told before the channel.
        ExtensionManager.getInstance().listener.onCreate(activity);
        channel.onCreate(activity);
    }

    public void onStart() {
        // BaseChannel has no onStart, so only the extensions hear it.
        ExtensionManager.getInstance().listener.onStart();
    }

    public void onResume() {
        ExtensionManager.getInstance().listener.onResume();
        channel.onResume();
    }

    public void onRestart() {
        ExtensionManager.getInstance().listener.onRestart();
        channel.onRestart();
    }

    public void onPause() {
        ExtensionManager.getInstance().listener.onPause();
        channel.onPause();
    }

    public void onStop() {
        ExtensionManager.getInstance().listener.onStop();
        channel.onStop();
    }

    public void onDestroy() {
        ExtensionManager.getInstance().listener.onDestroy();
        channel.onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the channel gets activity results; the extensions are not told.
        channel.onActivityResult(requestCode, resultCode, data);
    }

    /** Login (channel code 257); at most one per 2 s. */
    public void doLogin(Map<String, String> customParsMap) {
        // A throttled call returns without telling the extensions, the channel or the login
        // listener.
        if (!SdkState.getInstance().tryAcquire(SdkState.ThrottledMethod.Login)) {
            SdkLog.warn("登录调用过于频繁");
            return;
        }
        ExtensionManager.getInstance().listener.doLogin();
        channel.register(customParsMap);
    }

    /** Account switch (channel code 258): ends the session, then logs in again. */
    public void switchAccount(Map<String, String> customParsMap) {
        // Not throttled, unlike doLogin; the extensions hear it as a login.
        ExtensionManager.getInstance().listener.doLogin();
        channel.login(customParsMap);
    }

    public void doLogout(Map<String, String> customParsMap) {
        ExtensionManager.getInstance().listener.doLogout();
        // With no user, only the logout listener hears of it, with code "14", and the session is
        // left unchanged.
        if (channel.userInfo == null) {
            if (channel.mLogoutListener != null) {
                channel.mLogoutListener.onHTLogoutFailed(new HTError("14", "当前没有登录用户"));
            }
            return;
        }
        // resetSession reports the old user to the logout listener and the extensions; userInfo is
        // non-null here, so that report always happens.
        channel.resetSession(customParsMap);
        AccountInfo.clear();
    }

    public void doPay(HTPayInfo payInfo) {
        ExtensionManager.getInstance().listener.doPay(payInfo);
        channel.doPay(payInfo);
    }

    public void doExit() {
        ExtensionManager.getInstance().listener.doExit();
        channel.doExit();
    }

    public void onEnterGame(Map<String, String> customParsMap) {
        ExtensionManager.getInstance().listener.onEnterGame(customParsMap);
        channel.onEnterGame(customParsMap);
    }

    public void onGameLevelChanged(int newLevel) {
        ExtensionManager.getInstance().listener.onGameLevelChanged(newLevel);
        channel.onGameLevelChanged(newLevel);
    }
}
