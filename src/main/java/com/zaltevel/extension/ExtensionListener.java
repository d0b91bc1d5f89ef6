package com.zaltevel.extension;

import android.content.Context;

import com.zaltevel.model.HTError;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTUser;

import java.util.Map;

/**
 * SDK扩展程序的事件回调处理接口
 */
public interface ExtensionListener
{
    /**
     * 创建
     */
    void onCreate(Context context);

    /**
     * 启动
     */
    void onStart();


    /**
     * 恢复运行
     */
    void onResume();

    /**
     * 重启
     */
    void onRestart();

    /**
     * 暂停
     */
    void onPause();

    /**
     * 停止
     */
    void onStop();

    /**
     * 销毁
     */
    void onDestroy();

    /**
     * 登录
     */
    void doLogin();

    /**
     * 登录完成
     * @param user 用户信息
     */
    void onLoginCompleted(HTUser user);

    /**
     * 登录失败
     * @param error 错误信息
     */
    void onHTLoginFailed(HTError error);

    /**
     * 注销
     */
    void doLogout();

    /**
     * 注销完成
     */
    void onLogoutCompleted();

    /**
     * 充值
     * @param payInfo 充值订单信息
     */
    void doPay(HTPayInfo payInfo);

    /**
     * SDK支付成功
     * @param payResult 充值响应结果
     * @param callbackInfo 开发者自行配置的订单信息
     */
    void onPayCompleted(HTPayResult payResult, String callbackInfo);

    /**
     * SDK充值异常
     * @param error 错误信息
     */
    void onHTPayFailed(HTError error);

    /**
     * SDK退出
     */
    void doExit();

    /**
     * SDK中第三方界面退出
     */
    void onHTThirdPartyExit();

    /**
     * 游戏角色信息上报
     * @param customParsMap 游戏角色的自定义扩展数据
     */
    void onEnterGame(Map<String, String> customParsMap);

    /**
     * 游戏角色等级变化
     * @param roleLevel 游戏角色等级
     */
    void onGameLevelChanged(int roleLevel);
}
