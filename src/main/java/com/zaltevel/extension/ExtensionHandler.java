/*
 * Base class for extensions. Every ExtensionListener callback only writes a debug log, and a few
 * also store their arguments in protected fields for subclasses. onCreate keeps the context,
 * onPayCompleted keeps the callback info, onEnterGame fills the server and role fields from the
 * reported map, and onGameLevelChanged updates the level. A subclass that overrides one of these
 * must call super to keep the matching fields filled. payInfo and userInfo are never assigned
 * here; doPay and onLoginCompleted do not store their arguments.
 */
package com.zaltevel.extension;

import android.content.Context;

import com.zaltevel.common.MapHelper;
import com.zaltevel.common.SdkLog;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTExtension;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTUser;

import java.util.Map;

/**
 * SDK扩展程序的事件回调处理基类
 */
public class ExtensionHandler implements ExtensionListener
{
    /**
     * ExtensionManager assigns this right after instantiation, so it is still null while the
     * constructor runs.
     */
    public HTExtension extension = null;

    /**
     * Null until onCreate is dispatched.
     */
    protected Context mContext = null;

    /// ========扩展需要使用到的参数变量=================================
    protected HTPayInfo payInfo = null;
    /**
     * 开发者自行配置的订单信息
     */
    protected String customOrderNumber = null;
    /**
     * 开发者上报的角色信息
     */
    protected Map<String, String> customParams;
    /**
     * 角色的服务器id，由开发者定义
     */
    protected String serverId = null;
    /**
     * 角色的服务器名称，由开发者定义
     */
    protected String serverName = null;
    /**
     * 角色的角色id，由开发者定义
     */
    protected String roleId = null;
    /**
     * 角色的角色等级，由开发者定义
     */
    protected int roleLevel;
    /**
     * 角色的角色名称，由开发者定义
     */
    protected String roleName = null;
    /**
     * 角色的是否是新角色，由开发者定义
     */
    protected String isNewRole;

    /**
     * 登录用户
     */
    protected HTUser userInfo = null;

    @Override
    public void onCreate(Context context)
    {
        mContext = context;
        SdkLog.debug("Extension onCreate=>");
    }

    @Override
    public void onStart()
    {
        SdkLog.debug("Extension onStart=>");
    }

    @Override
    public void onResume()
    {
        SdkLog.debug("Extensio onResume=>");
    }

    @Override
    public void onRestart()
    {
        SdkLog.debug("Extension onRestart=>");
    }

    @Override
    public void onPause()
    {
        SdkLog.debug("Extension onPause=>");
    }

    @Override
    public void onStop()
    {
        SdkLog.debug("Extension onStop=>");
    }

    @Override
    public void onDestroy()
    {
        SdkLog.debug("Extension onDestroy=>");
    }

    @Override
    public void doLogin()
    {
        SdkLog.debug("Extension doLogin=>");
    }

    @Override
    public void onLoginCompleted(HTUser user)
    {
        SdkLog.debug("Extension onHTLoginCompleted=>");
    }

    @Override
    public void onHTLoginFailed(HTError error)
    {
        SdkLog.debug("Extension onHTLoginFailed=>");
    }

    @Override
    public void doLogout()
    {
        SdkLog.debug("Extension doLogout=>");
    }

    @Override
    public void onLogoutCompleted()
    {
        SdkLog.debug("Extension onHTLogoutCompleted=>");
    }

    @Override
    public void doPay(HTPayInfo payInfo)
    {
        SdkLog.debug("Extension doPay=>");
    }

    @Override
    public void onPayCompleted(HTPayResult payResult, String callbackInfo)
    {
        SdkLog.debug("Extension onHTPayCompleted=>");
        // The callbackInfo from the latest successful payment is kept as customOrderNumber and
        // replaced by the next one.
        customOrderNumber = callbackInfo;
    }

    @Override
    public void onHTPayFailed(HTError error)
    {
        SdkLog.debug("Extension onHTPayFailed=>");
    }

    @Override
    public void doExit()
    {
        SdkLog.debug("Extension doExit=>");
    }

    @Override
    public void onHTThirdPartyExit()
    {
        SdkLog.debug("Extension onHTThirdPartyExit=>");
    }

    @Override
    public void onEnterGame(Map<String, String> customParsMap)
    {
        SdkLog.debug("Extension onEnterGame=>");
        // The map reference is stored as given. A null map clears customParams but leaves the role
        // fields from the previous call unchanged.
        customParams = customParsMap;
        if(customParsMap != null)
        {
            // customParsMap and customParams are the same object here, so all six values come from
            // the one reported map.
            serverId = MapHelper.getString(customParsMap, "cp_server_id");
            serverName = MapHelper.getString(customParams, "cp_server_name");
            roleId = MapHelper.getString(customParams, "role_id");
            roleName = MapHelper.getString(customParams, "role_name");
            // Set here from "role_level" and overwritten later by onGameLevelChanged until the
            // next onEnterGame.
            roleLevel = MapHelper.getInt(customParams, "role_level");
            isNewRole = MapHelper.getString(customParams, "is_new_role");

        }
    }

    @Override
    public void onGameLevelChanged(int roleLevel)
    {
        SdkLog.debug("Extension onGameLevelChanged=>");
        // Only the level changes; server and role ids and names keep the values from the last
        // onEnterGame.
        this.roleLevel = roleLevel;
    }
}
