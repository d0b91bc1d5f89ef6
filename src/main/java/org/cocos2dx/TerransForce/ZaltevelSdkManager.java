/*
 * Bridges the native game code and the QuickSDK channel SDK through static state. init(Activity)
 * stores the activity, registers the notifiers and initialises the SDK. init(String,int) records
 * the native callback id that every later result uses. The SDK notifiers update the user fields
 * and _startGame, then resultCallback queues the native callBack on the GL thread with a status
 * code. login, pay, enterGame and loginExit are called from the game side and pass the stored
 * activity to the SDK, so init(Activity) must run before them.
 */
package org.cocos2dx.TerransForce;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zaltevel.listener.HTAppUpdateListener;
import com.zaltevel.listener.HTExitListener;
import com.zaltevel.listener.HTLoginListener;
import com.zaltevel.listener.HTLogoutListener;
import com.zaltevel.listener.HTPayListener;
import com.zaltevel.model.HTAppUpdateInfo;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTUser;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class ZaltevelSdkManager {

	//需要传给游戏的参数
	public static String userid = "";
	/**
	 * Login and account switch both write the same UID into userid and platformUserId; this class
	 * never reassigns platformId.
	 */
	public static String platformUserId = "";
	public static String platformId = "1";
	public static String token = "";
	public static String custom = "";//透传的内容

	//需要传给游戏的状态Id
	private static int LOGIN_IN_SUCESS = 1; // 登入成功
	private static int LOGIN_IN_FAIL = 2; // 登入失败
	private static int LOGIN_OUT_SUCESS = 3; // 登出成功
	private static int LOGIN_OUT_FAIL = 4; // 登出失败
	private static int PAY_SUCESS = 5; // 支付成功
	private static int PAY_FAIL = 6; // 支付失败
	private static int ACCELEROMETER_NOTICE = 9; // 重力传感器状态
	/**
	 * Account switch reports 20 rather than the login code, so the game can tell a switch from a
	 * first login.
	 */
	private static int LOGIN_SWITCH = 20;
	private static int EXIT_GAME = 100; // 点击退出按钮，等待游戏提示框

	/**
	 * Callback id stored by init(String,int); it stays 0 until that call, and every resultCallback
	 * sends whatever value is current when its event runs.
	 */
	private static int fuctionID = 0;
	/**
	 * Set only by init(Activity); login, pay, exit, enterGame and the exit dialog all use it, so
	 * they depend on that call having run.
	 */
	private static Activity mActivity = null;
	private static HTAppUpdateInfo UpdateInfo;


	// 重力传感器
	private static boolean isOpenAccelerometer = false;

	private static final String TAG = ZaltevelSdkManager.class.getSimpleName();

	public static void init(final Activity activity) {

		mActivity = activity;
        System.out.println("-----初始化黑桃SDK----");
        // Notifiers are set before Sdk.init runs, so an init result delivered afterwards reaches
        // the InitNotifier registered here.
        initQkNotifiers();
        // Tells the SDK that the game runs in portrait rather than landscape.
        QuickSDK.getInstance().setIsLandScape(false);
        Sdk.getInstance().init(mActivity,"YOUR_PRODUCT_CODE","YOUR_PRODUCT_KEY");
	    System.out.println("----初始化黑桃SDK end----");
}

	/**
	 * Only logs and echoes the id; unlike init(String,int), it does not store it in fuctionID.
	 */
	public static String setTestFuctionID(int callBackFunctionId){
		System.out.println("callBackFunctionId2 = "+callBackFunctionId);
		 return "fuctionid2 = "+callBackFunctionId;
	}
	
	/**
	 * Stores the callback id used by all later results and echoes both arguments back; desc "x"
	 * with id 7 returns "desc = x   fuctionid = 7".
	 */
	public static String init(String desc, final int callBackFunctionId) {
		System.out.println("callBackFunctionId = "+callBackFunctionId);
		fuctionID = callBackFunctionId;

		return "desc = "+desc+"   fuctionid = "+callBackFunctionId;
	}

	public static void resultCallback(final int nResult, final String desc) {

		// SDK notifiers can fire on other threads, so the native callBack is queued on the
		// Cocos2dx GL thread; fuctionID is read when the event runs, not when it is queued.
		Cocos2dxGLSurfaceView.getInstance().queueEvent(
				new Runnable() {

					@Override
					public void run() {

						callBack(fuctionID, nResult, desc);
					}
				});
	}
	
	/**
	 * Chains every QuickSDK notifier. Only login success and failure, logout success,
	 * account-switch success, and pay success and failure reach the game through resultCallback;
	 * cancels and the other failures are only logged.
	 */
	private static void initQkNotifiers(){
		QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                System.out.println( "初始化成功");
            }

            @Override
            public void onFailed(String message, String trace) {
                System.out.println("初始化失败:" + message);
            }
        }).setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                // A null userInfo is ignored: no fields change and the game receives no result.
                if (userInfo != null) {
                    System.out.println("登陆成功\n\r"
                            + "UserID: " + userInfo.getUID() + "\n\r"
                            + "UserName: " + userInfo.getUserName());
                    userid = userInfo.getUID();
					platformUserId = userInfo.getUID();
					token = userInfo.getToken();
					// _startGame marks an active session; a cancelled login and a successful
					// logout clear it.
					_startGame = true;
					resultCallback(LOGIN_IN_SUCESS,"登录成功");
                }
            }

            @Override
            public void onCancel() {
                System.out.println("取消登陆");
                _startGame = false;
            }

            @Override
            public void onFailed(final String message, String trace) {
                System.out.println("登陆失败:" + message);
                resultCallback(LOGIN_IN_FAIL,message);
            }
        }).setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                System.out.println("注销成功");
                _startGame = false;
                resultCallback(LOGIN_OUT_SUCESS,"注销成功");
            }

            @Override
            public void onFailed(String message, String trace) {
                System.out.println("注销失败:" + message);
            }
        }).setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                if (userInfo != null) {
                    System.out.println("切换账号成功\n\r"
                            + "UserID: " + userInfo.getUID() + "\n\r"
                            + "UserName: " + userInfo.getUserName());
                    userid = userInfo.getUID();
					platformUserId = userInfo.getUID();
					token = userInfo.getToken();
					// Overwrites the same fields as a login, then reports LOGIN_SWITCH instead of
					// LOGIN_IN_SUCESS.
					_startGame = true;
					resultCallback(LOGIN_SWITCH,"切换账号成功");
                }
            }

            @Override
            public void onFailed(String message, String trace) {
                System.out.println("切换账号失败:" + message);
            }

            @Override
            public void onCancel() {
                System.out.println("取消切换账号");
            }
        }).setPayNotifier(new PayNotifier() {

            @Override
            public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                System.out.println("支付成功，sdkOrderID:" + sdkOrderID + ",cpOrderID:" + cpOrderID);
                resultCallback(PAY_SUCESS,"支付成功");
            }

            @Override
            public void onCancel(String cpOrderID) {
                System.out.println("支付取消，cpOrderID:" + cpOrderID);
            }

            @Override
            public void onFailed(String cpOrderID, String message, String trace) {
                System.out.println("支付失败:" + "pay failed,cpOrderID:" + cpOrderID + ",message:" + message);
                resultCallback(PAY_FAIL,"支付失败:" + message);
            }
        }).setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // The SDK confirmed the exit, so the activity is finished and then the process is
                // ended outright.
                mActivity.finish();
                System.exit(0);
            }

            @Override
            public void onFailed(String message, String trace) {
                System.out.println("退出失败："+message );
            }
        } );
	}
	/**
	 * Posts User.login onto the main looper from a helper thread, so the SDK login starts on the
	 * main thread whichever thread calls login.
	 */
	public static void login() {
		Log.d(TAG, "登陆");
		new Thread(new Runnable() {

			@Override
			public void run() {

				final Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {

					@Override
					public void run() {
						User.getInstance().login(mActivity);
					}

				});
			}
		}).start();
		
	}
	
	public static HTLoginListener mLoginListener  = new HTLoginListener() {
		
		//登录失败回调
		@Override
		public void onHTLoginFailed(HTError error) {
		}
	
		// 登录成功回调
		@Override
		public void onHTLoginCompleted(HTUser user, Map<String, String> customParsMap){
		}

	};
	
	public static HTLogoutListener mLogoutListener = new HTLogoutListener() {
		
		//登出失败回调
		@Override
		public void onHTLogoutFailed(HTError error) {
			
		}
		
		//登出成功回调
		@Override
		public void onHTLogoutCompleted(HTUser user, Map<String, String> customParsMap) {
		
		}
	};

	public static HTPayListener mPayListener = new HTPayListener() {

		@Override
		public void onHTPayFailed(HTError error) {

		}

		@Override
		public void onHTPayCompleted(HTPayResult result) {

		}
	};
	
	public static void loginOut() {
	}
	

	/**
	 * 退出回调：游戏退出时弹出游戏自己的确认框
	 */
	private static HTExitListener mExitListener = new HTExitListener() {
		@Override
		public void onHTThirdPartyExit() {

		}
		@Override
		public void onHTGameExit() {
			showExitGameDialog(); //showExitGameDialog为游戏中关闭游戏确定框的接口
		}
	};

	//退出游戏：有SDK退出框时交给SDK，否则两次返回键退出
	public static void loginExit() {
		System.out.println("准备退出游戏");
		// When the SDK has its own exit dialog, it takes over, and its ExitNotifier ends the app
		// on success.
		if(QuickSDK.getInstance().isShowExitDialog()){
			Sdk.getInstance().exit(mActivity);
		}else{
			// Without an SDK dialog, a press more than 2000 ms after the last recorded one records
			// the time and shows a toast, and a press within 2000 ms exits. For example, presses
			// at t=10000 and t=11500 exit, while presses at t=10000 and t=12500 only toast again.
			if(System.currentTimeMillis()-exitime>2000){
				exitime = System.currentTimeMillis();
				System.out.println("再按一次退出游戏"+exitime);
				// The toast is posted to the main looper because loginExit may be called off the
				// UI thread.
				final Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable() {

					@Override
					public void run() {
						Toast.makeText(mActivity, "再按一次退出游戏", Toast.LENGTH_SHORT).show();
					}

				});
				
			}else{
				mActivity.finish();
				System.exit(0);
			}
		}
	}
	
	/**
	 * Time of the last press that showed the toast; starting at 0 means the first press always
	 * takes the toast branch.
	 */
	private static long exitime = 0;
	/**
	 * SDK版本更新回调
	 */
	public static HTAppUpdateListener mAppUpdateListener = new HTAppUpdateListener() {

		@Override
		public void onHTAppUpdate(HTAppUpdateInfo appUpdateInfo) {
			// Signals native code with no arguments; appUpdateInfo is not passed on.
			updatecallBack();
		}
	};

	/**
	 * OK only reports EXIT_GAME through resultCallback and leaves closing the app to the game;
	 * Cancel has no listener and just dismisses the dialog.
	 */
	private static void showExitGameDialog() {
		
		//调用100是退出
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage("确定要退出游戏吗？");
		builder.setTitle("提示");
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				resultCallback(EXIT_GAME,"第三方 SDK 退出");
			}
		});
		
		builder.setNegativeButton("取消", null);
		builder.create().show();
	}

	public static String getuserid() {
		return userid;
	}

	public static String getplatformUserId() {
		return platformUserId;
	}

	public static String getplatformId() {
		return platformId;
	}

	public static String gettoken() {
		return token;
	}

	public static String getcustom() {
		return custom;
	}

	/**
	 * Both version getters return the fixed string "1".
	 */
	public static String getSDKVersion() {
		return "1";
	}

	public static String getChannelSDKVersion() {
		return "1";
	}

	public static void setDebugEnable(boolean enable) {
	}

	public static void setLogEnable(boolean enable) {
	}

	 public static void GameLevelChanged(int level)
	 {
	 }

	 public static void ShowFunctionMenu(boolean bShow)
	 {
	 }

	// GoodsInfo: 以"|"分隔的角色与订单信息
	public static void pay(int GameLevel, int RechargeCount,
			int RechargeGoodsCount, int FixedMoney, String Currency,
			String GoodsTitle, String GoodsInfo, String ExtrasParams) {
		System.out.println("掉起支付");
		// GoodsInfo needs at least 14 '|'-separated fields in this order: server id, server name,
		// role name, role id, level, vip level, balance, party, order id, goods name, count,
		// amount, goods id and description. Fewer fields throw ArrayIndexOutOfBoundsException, and
		// because split drops trailing empty strings, empty fields at the end count as missing.
		// The pipe is escaped because split takes a regex.
		String[] strData = GoodsInfo.split("\\|");
		String serverId = strData[0];
		String serverName = strData[1];
		String roleName = strData[2];
		String roleID = strData[3];
		String userLevel = strData[4];
		String vipLevel = strData[5];
		String GameBalance = strData[6];
		String PartyName = strData[7];
		String OrderID = strData[8];
		String goodsName = strData[9];
		String count = strData[10];
		String amount = strData[11];
		String GoodsId = strData[12];
		String goodsDesc = strData[13];

		GameRoleInfo roleInfo = new GameRoleInfo();
		roleInfo.setServerID(serverId);
		roleInfo.setServerName(serverName);
		roleInfo.setGameRoleName(roleName);
		roleInfo.setGameRoleID(roleID); // 区分角色的唯一ID
		roleInfo.setGameUserLevel(userLevel); // 游戏用户等级
        roleInfo.setVipLevel(vipLevel);
		roleInfo.setGameBalance(GameBalance); // 游戏虚拟货币
		roleInfo.setPartyName(PartyName);
		roleInfo.setRoleCreateTime(Long.toString(System.currentTimeMillis())); // 创建角色时间
		
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.setCpOrderID(OrderID); // 游戏订单号
		orderInfo.setGoodsName(goodsName); // 商品名称
		// count must parse as an int and amount as a double; otherwise NumberFormatException ends
		// the call before the SDK is reached.
		orderInfo.setCount(Integer.parseInt(count)); // 商品数量
		orderInfo.setAmount(Double.valueOf(amount)); // 金额
		orderInfo.setGoodsID(GoodsId); // 商品ID
		orderInfo.setGoodsDesc(goodsDesc); // 商品描述
		orderInfo.setPrice(0.1);
		orderInfo.setExtrasParams(ExtrasParams); // 扩展字段

		Payment.getInstance().pay(mActivity, orderInfo, roleInfo);
		
	}

    /**
     * True from a successful login or switch until a logout or a cancelled login.
     */
    private static boolean _startGame = false;
	
	public static boolean startGame(){
		return _startGame;
	}

	public static void enterGame(String serverid, String servername,
			String roleid, String rolename, String level, String isNewRole,
			String sycee,String viplevel, String PartyName) {
		GameRoleInfo roleInfo = new GameRoleInfo();
		roleInfo.setServerID(serverid);
		roleInfo.setServerName(servername);
		roleInfo.setGameRoleName(rolename);
		roleInfo.setGameRoleID(roleid); // 区分角色的唯一ID
		roleInfo.setGameUserLevel(level); // 游戏用户等级
        roleInfo.setGameBalance(sycee); // 游戏虚拟货币
        roleInfo.setVipLevel(viplevel);
        roleInfo.setPartyName(PartyName);
        roleInfo.setGameRolePower("1"); // 角色战力
        roleInfo.setGameRoleGender("无"); //性别
        roleInfo.setRoleCreateTime(Long.toString(System.currentTimeMillis())); // 创建角色时间

        boolean status = false;
		Log.d(TAG, "创建新号"+isNewRole);
		// isNewRole must be a numeric string: only 1 reports a newly created role, any other
		// number reports an existing one, and a non-number throws before the SDK is told.
		if (Integer.parseInt(isNewRole) == 1)
		{
			Log.d(TAG,"创建新号");
			status = true;
		}
		
		User.getInstance().setGameRoleInfo(mActivity, roleInfo,
				status);
       
        Log.d(TAG,"上报成功");
	}

	private static void doRunnableOnMainLooper(Runnable runnable) {
	}

	public static void openQQ(String qq) {
	}

	/**
	 * Implemented in native code; it receives the id from init(String,int), a status code and a
	 * message.
	 */
	private static native void callBack(final int callBackFunctionId, final int nResult, final String desc);
	
	private static native void updatecallBack();

	public static void onUseGiftCode(final String key) {
	}

	// 打开链接
	public static void openUrl(final String url) {
	}

	public static boolean isOpenAccelerometer() {

		return false;
	}

	public static void setOpenAccelerometer(boolean isOpenAccelerometer) {
	}
}
