/*
 * Adapts the SDK's separate login, logout, pay, exit, app-update and WeChat-bind callbacks into
 * one proxy listener, tagging each event with an integer code. It is a single shared instance.
 * Calling init with a non-null proxy registers it as the listener on ChannelManager and SdkState.
 * From then on every event arrives at onCallBack as a code plus one payload object. The codes are
 * 10/11 for login success/failure, 20/21 for logout, 30/31 for pay, 40/41 for exit, 50 for app
 * update and 60 for bind query.
 */
package com.zaltevel.common;

import com.zaltevel.channel.ChannelManager;
import com.zaltevel.listener.HTAppUpdateListener;
import com.zaltevel.listener.HTExitListener;
import com.zaltevel.listener.HTLoginListener;
import com.zaltevel.listener.HTLogoutListener;
import com.zaltevel.listener.HTPayListener;
import com.zaltevel.listener.HTProxyListener;
import com.zaltevel.listener.HTWeiXinListener;
import com.zaltevel.model.HTAppUpdateInfo;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTUser;
import com.zaltevel.model.HTWXBindInfo;

import java.util.Map;

import org.json.JSONObject;

public class HTOutListenerBridge implements HTAppUpdateListener, HTExitListener, HTLoginListener, HTLogoutListener, HTPayListener, HTWeiXinListener {
    private static HTOutListenerBridge mInstance = null;

    public HTProxyListener mProxyListener = null;

    public static HTOutListenerBridge getInstance(){
        if(mInstance == null)
            mInstance = new HTOutListenerBridge();
        return mInstance;
    }

    /**
     * Keeping and registration happen only for a non-null listener, so a null argument leaves any
     * earlier listener and registrations in place. It also only produces a warning, which is
     * printed only when SdkLog.warningEnabled is true.
     */
    public void init(HTProxyListener listener){
        if(listener != null) {
            this.mProxyListener = listener;
            ChannelManager.getInstance().setLogoinListener(this);
            ChannelManager.getInstance().setLogoutListener(this);
            ChannelManager.getInstance().setPayListener(this);
            ChannelManager.getInstance().setExitListener(this);
            SdkState.getInstance().appUpdateListener = this;
            SdkState.getInstance().weiXinListener = this;
        } else {
            SdkLog.warn("未设置Proxy监听，1.1.0版本以上建议设置");
        }
    }

    @Override
    public void onHTAppUpdate(HTAppUpdateInfo appUpdateInfo) {
        mProxyListener.onCallBack(50, appUpdateInfo);
    }

    @Override
    public void onHTWeiXinBindQueryCompleted(boolean isBind, String weixinID, JSONObject jsonObject) {
        // The three callback arguments are packed into one HTWXBindInfo because onCallBack carries
        // a single payload.
        HTWXBindInfo bindInfo = new HTWXBindInfo();
        bindInfo.isBind = isBind;
        bindInfo.weixinID = weixinID;
        bindInfo.extend = jsonObject;
        mProxyListener.onCallBack(60, bindInfo);
    }

    @Override
    public void onHTThirdPartyExit() {
        mProxyListener.onCallBack(40, null);
    }

    @Override
    public void onHTGameExit() {
        mProxyListener.onCallBack(41, null);
    }

    @Override
    public void onHTPayFailed(HTError htError) {
        mProxyListener.onCallBack(31, htError);
    }

    @Override
    public void onHTPayCompleted(HTPayResult htPayResult) {
        mProxyListener.onCallBack(30, htPayResult);
    }

    @Override
    public void onHTLogoutFailed(HTError htError) {
        mProxyListener.onCallBack(21, htError);
    }

    @Override
    public void onHTLogoutCompleted(HTUser htUser, Map<String, String> customParsMap) {
        // Unlike login, the user and custom parameter map are dropped, and the proxy receives only
        // the code.
        mProxyListener.onCallBack(20, null);
    }

    @Override
    public void onHTLoginFailed(HTError htError) {
        mProxyListener.onCallBack(11, htError);
    }

    @Override
    public void onHTLoginCompleted(HTUser htUser, Map<String, String> customParsMap) {
        mProxyListener.onCallBack(10, htUser);
    }
}
