/*
 * Gives a game one shared entry point for SDK init, login, logout, payment, exit, role reporting
 * and extension calls, and forwards each call to a core API object that is loaded at runtime. init
 * checks a permission, stores the contexts and init listener, registers SdkEventReceiver for four
 * broadcast actions, clears the cache and, when a network is available, starts an update check.
 * The receiver then drives the rest: "action.update.done" calls loadCore, and
 * "action.init.success" sets initialized, reports success and replays any login stored while core
 * was still null. Every game-facing call checks core first; when core is null or throws, the
 * result goes to the caller's listener instead.
 */
package com.c3733.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Process;

import com.c3733.sdk.entity.MetaData;
import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnInitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnLogoutNotifyListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;
import com.c3733.sdk.utils.DexLoader;
import com.c3733.sdk.utils.LightBroadcastManager;
import com.c3733.sdk.utils.SdkEnvironment;
import com.c3733.sdk.utils.SystemUtil;
import com.c3733.sdk.utils.ToastUtil;

import java.io.File;

/**
 * 游戏SDK类，为游戏提供SDK的接口，游戏只需要调用此类中的接口方法就可以实现游戏SDK接入
 * 
 * 为游戏提供SDK的初始化、登陆、登出、支付相关的接口功能，及角色信息提交功能
 */
public final class GameSDK {

	/**
	 * 保存SDK实例
	 */
	private static GameSDK instance = null;

    /**
     * 应用上下文
     */
    private Context appContext;
	/**
	 * Activity上下文
	 */
	Context activityContext;

    // SDK事件广播接收器
    private BroadcastReceiver eventReceiver = new SdkEventReceiver(this);
    
	/**
	 * 保存游戏在AndroidManifest.xml中配置的参数信息
	 */
	private MetaData metaData;
	
	/**
	 * SDK初始化监听器对象
	 */
	OnInitListener initListener;
	
	/**
	 * 登陆监听器对象
	 */
	OnLoginListener loginListener;

	/**
	 * 注销通知监听器
	 */
	OnLogoutNotifyListener logoutListener;

	/**
	 * SDK是否已经初始化完成
	 */
	boolean initialized =false;
	
	/**
	 * 登陆是否处于等待初始化完成，延迟登陆状态
	 */
	boolean loginPending;

	/**
	 * SDK内核的Api接口
	 */
	SDKInterface core = null;
	
	/**
	 * The private constructor forces callers through defaultSDK, so the receiver and all state
	 * fields belong to one shared instance.
	 */
	private GameSDK() {
	}

	/**
	 * Called by SdkEventReceiver on "action.update.done", and by init when initialized is already
	 * true but core is null. It never calls initSuccess itself; success reaches the game only
	 * through the "action.init.success" branch of the receiver or a repeat init call.
	 */
	final void loadCore(){
		// appContext is set only by init, so this must run after init has stored it.
		core = DexLoader.getInstance().initCore().loadCoreApi(appContext);

		if (core == null) {
			// 如果加载核心Api对象失败，则需要先删除之前的update.jar和core.jar
			// 然后清除SDK缓存
			Context context = this.appContext;
			
			// On a failed load, update.jar and core.jar are deleted from the libs directory and
			// the SDK cache is cleared before initFailure is reported.
			File updateFile = new File(DexLoader.getLibsDir(context) + File.separator + "update.jar");
			File coreJarFile = new File(DexLoader.getLibsDir(context) + File.separator + "core.jar");
			
			if(updateFile.exists()){
				updateFile.delete();
			}
			
			if(coreJarFile.exists()){
				coreJarFile.delete();
			}
			
			// 删除SDK缓存
			SystemUtil.clearCache(context);
			
			if(initListener != null){
				initListener.initFailure("动态库加载失败");
			}
		} else {
			try {
				// If core.init throws, the failure is reported but core stays assigned, so later
				// calls are still forwarded to this object.
				core.init();
			} catch (Exception e) {
				e.printStackTrace();
				if(initListener != null){
					initListener.initFailure("动态库加载失败");
				}
			}
		}
	}
	
	
	/**
	 * 实例化SDK对象
	 * @return 返回已经实例化好的对象
	 */
	public synchronized static GameSDK defaultSDK() {
		// The method is static synchronized, so two threads calling it for the first time still
		// end up with the same instance.
		if (instance == null) {
			instance = new GameSDK();
		}
		return instance;
	}
	
    
    /**
     * 方法名称：exit
     * 设置SDK退出的监听器
     * @param activity Activity对象
     * @param listener 退出监听器对象
     */
    public final void exit(Activity activity, OnExitListener listener){

        // Fallback when no core is loaded: onExit fires first, then the activity is finished and
        // the process killed. If the activity is already finishing, neither step runs and the
        // process stays alive.
        if(core == null){
            if (listener != null) {
                listener.onExit();
            }

            // 如果活动没有结束，则结束活动并关闭当前进程
            if(!activity.isFinishing()){
                activity.finish();
                Process.killProcess(Process.myPid());
            }

        }else{
            try {
                // The core owns the exit flow; if it throws, the same local fallback runs as when
                // core is null.
                core.exit(activity, listener);
            } catch (Exception e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onExit();
                }

                // 如果活动没有结束，则结束活动并关闭当前进程
                if(!activity.isFinishing()){
                    activity.finish();
                    Process.killProcess(Process.myPid());
                }
            }
        }

    }

    /**
     * 方法名称：extend
     * 根据指定扩展ID，调用指定的扩展
     * @param extendId 扩展ID
     * @param parameters 参数
     * @return 返回指定扩展的执行结果，内核未加载或调用异常时返回null
     */
    public final Object extend(String extendId, Object... parameters){
        // Null is returned both when no core is loaded and when the call throws, so a caller
        // cannot tell a null result from a failure.
        Object result = null;
        if(core != null){
            try {
                result = core.extend(extendId, parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
    
	/**
	 * 方法名称：getActivityContext
	 * 获得登陆时Activity对象
	 * @return Activity的Context对象
	 */
	public final Context getActivityContext() {
		return activityContext;
	}

	/**
	 * 方法名称：getContext
	 * 获得应用的Context对象
	 * @return 应用的Context对象
	 */
	public final Context getContext() {
		return appContext;
	}
	
	/**
	 * 方法名称：getMetaData
	 * 获得当前游戏的配置信息的对象
	 * @return metaData 配置参数信息对象
	 */
	public final MetaData getMetaData() {
		return metaData;
	}

	/**
	 * 方法名称：init
	 * 初始化SDK，注册SDK事件并在有网络时检查SDK更新
	 * @param activity 游戏触发初始化的Activity对象
	 * @param listener SDK插件初始化监听器
	 */
	public final void init(Activity activity, OnInitListener listener) {
		if (initialized) {
			// Repeat init after success. If core is null it retries loadCore, which reports to the
			// initListener stored earlier; the listener passed in this call is not stored or used
			// in that case.
			if (core != null) {
				if (listener != null) {
					listener.initSuccess();
				}
			} else {
				loadCore();
			}
		} else {
			// 检查录音权限
			if (SystemUtil.hasPermission(activity, "android.permission.RECORD_AUDIO")) {
				this.activityContext = activity;
                this.appContext = activity.getApplicationContext();
				this.initListener = listener;

				// Clearing loginPending and core starts a first init from an empty state;
				// initialized stays false until the receiver sees "action.init.success".
				this.loginPending = false;
				this.core = null;

                SdkEnvironment.getInstance().init(appContext);

				// 注册核心SDK事件相应
				LightBroadcastManager.getInstance().init(activity);
				// These four actions are exactly the ones SdkEventReceiver branches on; a new
				// action needs a matching branch there.
				IntentFilter filter = new IntentFilter();
				filter.addAction("action.update.done");
				filter.addAction("action.init.success");
				filter.addAction("action.init.failure");
				filter.addAction("action.logout"); // 注销消息
				LightBroadcastManager.getInstance().registerReceiver(eventReceiver, filter);
				
				// 清除SDK缓存
                SystemUtil.clearCache(activity);
				
				// 有网络时检查SDK更新
				if(SystemUtil.isNetworkAvailable(activity)){
					DexLoader.getInstance().init(activity).checkSDKUpdate(activity);
				}
			} else {
				if (listener != null) {
					listener.initFailure("请在AndroidManifest.xml中配置android.permission.RECORD_AUDIO权限");
				}
			}
		}
	}

	/**
	 * 方法名称：login
	 * SDK登陆，用于触发SDK的登陆事件。
	 * 如果SDK尚未初始化完成，则等待初始化完成后再登陆
	 * @param activity 触发登陆的Activity对象
	 * @param listener 登陆监听器
	 */
	public final void login(Activity activity, OnLoginListener listener) {
		// The latest login activity is always kept, because the receiver casts activityContext to
		// Activity when it replays a pending login.
		if(activityContext == null || activityContext != activity){
			this.activityContext = activity;
		}
		// Only one pending login is held. A second call before core exists replaces loginListener,
		// and the earlier listener never gets a callback.
		if(core == null){
			loginPending = true;
			this.loginListener = listener;
		}else{
			try {
				core.login(activity, listener);
			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					listener.loginError("动态库加载失败");
				}
			}
		}
	}

	/**
	 * 方法名称：logout
	 * 登出SDK，用于触发SDK的登出事件
	 */
	public final void logout() {
		// With no core, logout does nothing and reports nothing.
		if (core != null) {
			try {
				core.logout();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 方法名称：pay
	 * SDK支付，用于触发SDK的支付事件
	 * @param activity Activity对象
	 * @param params 支付参数对象
	 * @param listener 支付监听器
	 */
	public final void pay(Activity activity, PayParams params, OnPaymentListener listener) {
		// When core is null, the game gets payError("SDK尚未初始化完成") instead of a payment attempt.
		if(core == null && listener != null){
			listener.payError("SDK尚未初始化完成");
		}else{
			try {
				core.pay(activity, params, listener);
			} catch (Exception e) {
				e.printStackTrace();
				if (listener != null) {
					listener.payError("动态库加载失败");
				}
			}
		}
	}

	/**
	 * 方法名称：pay
	 * SDK支付，用于触发SDK的支付事件
	 * @param activity Activity对象
	 * @param productId 产品的ID
	 * @param productPrice 产品的价格
	 * @param productName 产品的名称
	 * @param productDesc 产品的描述
	 * @param roleId 角色ID
	 * @param serverId 服务器ID
	 * @param listener 支付监听器
	 */
	public final void pay(Activity activity, String productId, double productPrice, String productName, String productDesc, String roleId, String serverId, OnPaymentListener listener) {
		// Builds PayParams from the separate fields and delegates, so the same core checks apply
		// as in the other overload.
		PayParams params = new PayParams(productId, productPrice, productName, productDesc, roleId, serverId);
		pay(activity, params, listener);
	}
	
	/**
	 * 方法名称：registerOnLogoutNotifyListener
	 * 注册注销账号通知监听器
	 * 
	 * @param listener 注销账号通知监听接口
	 */
	public final void registerOnLogoutNotifyListener(OnLogoutNotifyListener listener) {
		// SdkEventReceiver reads this field on "action.logout"; a later call replaces the previous
		// listener, and null turns the notice off.
		this.logoutListener = listener;
	}

	/**
	 * 方法名称：setMetaData
	 * 设置游戏在AndroidManifest.xml中配置的参数信息。<br>
	 * @param metaData 游戏配置的参数
	 */
	public final void setMetaData(MetaData metaData) {
		// Only stored here; getMetaData returns null until this has been called.
		this.metaData = metaData;
	}

	/**
	 * 方法名称：submitRoleInfo
	 * 提交游戏角色信息
	 * @param roleInfo 游戏角色信息
	 */
	public final void submitRoleInfo(RoleInfo roleInfo) {
		// Role info is dropped without notice when no core is loaded; the toast for a null
		// roleInfo appears only when a core exists.
		if (this.core != null) {
			if(roleInfo == null){
				ToastUtil.showShortToast("游戏角色信息不能为空");
				return;
			}
			try {
				this.core.submitRoleInfo(roleInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
