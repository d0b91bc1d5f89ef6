/*
 * Records, for each integration entry point a game calls, whether it was called and whether its
 * inputs were valid, then writes a plain-text report to external storage. Each overridden SDK hook
 * first delegates to the superclass, then feeds one or more pass/fail results into check(), which
 * updates the matching HTChecker in mCheckers. The checker list is built by init(), either from
 * onCreate or lazily from check/endCheck when the list is empty. onStop and onDestroy call
 * endCheck, which turns the accumulated checker states into numbered report lines and saves them
 * as a new file.
 */
package com.zaltevel.extension.checker;

import android.content.Context;
import android.os.Environment;

import com.zaltevel.channel.ChannelManager;
import com.zaltevel.common.SdkState;
import com.zaltevel.common.JsonHelper;
import com.zaltevel.common.SdkLog;
import com.zaltevel.common.MapHelper;
import com.zaltevel.common.CommonUtil;
import com.zaltevel.extension.ExtensionHandler;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTGameInfo;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTUser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接入测试报告插件
 */
public class HTExtension extends ExtensionHandler {
	/**
	 * 插件版本
	 */
	private static final String mVersion = "1.0Beta";

	/**
	 * 检测器列表
	 */
	private List<HTChecker> mCheckers = new ArrayList<HTChecker>();

	/**
	 * Builds one checker per tracked method name. Activity-lifecycle names start at WARNING level,
	 * and every other name starts at ERROR. That starting level only reaches the report for a
	 * checker that ends with no message recorded and no valid result.
	 */
	private void init() {
		String[] methods = { "onCreate", "onPause", "onResume", "onStart",
				"onStop", "onDestroy", "onRestart", "doLogin", "doLogout",
				"doPay", "doExit", "onEnterGame", "onGameLevelChanged" };

		String[] warningMethods = { "onPause", "onResume", "onStart", "onStop",
				"onDestroy", "onRestart" };

		for (String method : methods) {
			HTChecker.HTCheckerReportLevel reportLevel = HTChecker.HTCheckerReportLevel.ERROR;
			
			// Linear scan of the short warning list. For example, "doPay" matches nothing and
			// stays ERROR, while "onStop" matches and becomes WARNING.
			for (String warningMethod : warningMethods) {
				if (method.equals(warningMethod)) {
					reportLevel = HTChecker.HTCheckerReportLevel.WARNING;
					
					break;
				}
			}
			
			mCheckers.add(new HTChecker(method, reportLevel));
		}
	}

	/**
	 * Shorthand that records a result at ERROR level.
	 */
	private void check(String method, Boolean isValid, String errorMessage) {
		check(method, isValid, errorMessage, HTChecker.HTCheckerReportLevel.ERROR);
	}

	private void check(String method, Boolean isValid, String errorMessage,
			HTChecker.HTCheckerReportLevel reportLevel) {
		if (this.mCheckers == null || this.mCheckers.isEmpty()) {
			this.init();
		}

		for (HTChecker checker : this.mCheckers) {
			// Matching uses endsWith, and the loop stops at the first hit. No name in the list
			// built by init ends with another, so "onStart" does not match "onRestart" and each
			// call reaches its own checker.
			if (!checker.method.endsWith(method)) {
				continue;
			}
			
			String reportLevelTitle = "";
			
			if (reportLevel == HTChecker.HTCheckerReportLevel.ERROR) {
				reportLevelTitle = "错误";
			} else {
				reportLevelTitle = "警告";
			}
			
			// Once any failure message is stored, the checker stays invalid even if later checks
			// pass. For example, in onCreate, a failed game-info check followed by a passing name
			// check leaves isValid false and keeps the first message.
			checker.isValid = CommonUtil.isEmpty(checker.message)
					? isValid : false;
			// A passing call leaves the message untouched, so a null errorMessage is never
			// appended. Each failing call adds a line of two spaces, the text, "-" and the level
			// title. Later failures are joined with "\n", so one checker can list several
			// problems.
			checker.message = isValid ? checker.message : (
					CommonUtil.isEmpty(checker.message) 
					? "  " + errorMessage + "-" + reportLevelTitle
					: checker.message + "\n" 
							+ "  " + errorMessage + "-" + reportLevelTitle);
			// Overwritten on every call whether it passes or fails, so the last call's level is
			// the one stored. Messages already carry their own level title.
			checker.reportLevel = reportLevel;
			
			break;
		}
	}

	/**
	 * Every checker gets a numbered line with one of three outcomes: called correctly, not called
	 * (no valid result and no message), or called with errors followed by its stored message
	 * lines. The fixed reminder and the plugin version are then appended.
	 */
	private void endCheck() {
		if (this.mCheckers == null || this.mCheckers.isEmpty()) {
			this.init();
		}

		String report = "";
		int index = 1;

		for (HTChecker checker : this.mCheckers) {
			if (checker.isValid) {
				report += index + "." + checker.method + "调用正常" + "\n";
			} else if (CommonUtil.isEmpty(checker.message)) {
				String reportLevelTitle = "";
				
				if (checker.reportLevel == HTChecker.HTCheckerReportLevel.ERROR) {
					reportLevelTitle = "错误";
				} else {
					reportLevelTitle = "警告";
				}
				
				report += index + "." + checker.method + "未调用" + "-" + reportLevelTitle + "\n";
			} else {
				report += index + "." + checker.method + "调用不正确，异常为：" + "\n"
						+ checker.message + "\n";
			}

			// The numbering advances for every checker, so numbers follow init's order.
			index++;
		}
		
		report += "请确认在游戏Activity已经调用以下方法" + "\n" + "①.onActivityResult" + "\n" 
				+ "②.onConfigurationChanged" + "\n" + "③.onWindowFocusChanged" + "\n"
				+ "④.onNewIntent" + "\n";
		report += "本测试报告仅供参考，如有疑问请联系SDK对接人员。" + "\n";
		report += "插件版本：" + HTExtension.mVersion;

		final String DIRECTORY_ROOT = Environment.getExternalStorageDirectory() + "/HTSpadeSDK/";
		// Without game info the report goes straight into the root folder.
		HTGameInfo gameInfo = SdkState.getInstance().gameInfo;
		final String DIRECTORY_REPORT = DIRECTORY_ROOT + (gameInfo == null ? "" : gameInfo.shortName + "/");
		final String[] paths = { DIRECTORY_ROOT, DIRECTORY_REPORT };

		// mkdir creates only one level, so the root must come before the per-game folder in this
		// array.
		for (String path : paths) {
			File file = new File(path);

			if (!file.exists()) {
				file.mkdir();
			}
		}

		// The millisecond timestamp gives each endCheck call its own file. A run that reaches both
		// onStop and onDestroy therefore leaves two snapshots.
		final String PATH_FILE = DIRECTORY_REPORT
				+ System.currentTimeMillis() + "_report.txt";

		try {
			File file = new File(PATH_FILE);

			if (!file.exists()) {
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(PATH_FILE);

			// getBytes() uses the platform default charset to encode the Chinese report text.
			fos.write(report.getBytes());
			fos.flush();
			fos.close();

			SdkLog.info("写入测试报告成功，文件路径为：" + PATH_FILE);
		} catch (FileNotFoundException e) {
			e.printStackTrace();

			SdkLog.error("写入测试报告异常，" + e);
		} catch (IOException e) {
			e.printStackTrace();

			SdkLog.error("写入测试报告异常，" + e);
		}
	}

	@Override
	public void onCreate(Context context) {
		super.onCreate(context);

		// Lifecycle entry point that builds the checker list before any onCreate check runs; a
		// second onCreate (a recreated activity) keeps the list it built.
		if (this.mCheckers.isEmpty()) {
			this.init();
		}

		HTGameInfo gameInfo = SdkState.getInstance().gameInfo;

		// All of these feed the single "onCreate" checker, so any one failing marks onCreate as
		// called incorrectly in the report.
		this.check("onCreate", gameInfo != null, "初始化游戏信息为空");
		this.check("onCreate", gameInfo != null && !CommonUtil.isEmpty(gameInfo.name), "初始化游戏名为空");
		this.check("onCreate", gameInfo != null && !CommonUtil.isEmpty(gameInfo.shortName),
				"初始化游戏简称为空");
		this.check("onCreate",
				ChannelManager.getInstance().getChannel().mLoginListener != null,
				"onCreate未设置登录监听，请在调用onCreate前设置",
				HTChecker.HTCheckerReportLevel.WARNING);
		this.check("onCreate",
				ChannelManager.getInstance().getChannel().mLogoutListener != null,
				"onCreate未设置登出监听，请在调用onCreate前设置");
		this.check("onCreate",
				ChannelManager.getInstance().getChannel().mExitListener != null,
				"onCreate未设置退出监听，请在调用onCreate前设置",
				HTChecker.HTCheckerReportLevel.WARNING);
		this.check("onCreate",
				SdkState.getInstance().appUpdateListener != null,
				"onCreate未设置更新监听，请在调用onCreate前设置",
				HTChecker.HTCheckerReportLevel.WARNING);
	}

	@Override
	public void onPause() {
		super.onPause();

		// Lifecycle hooks only record that they were called, so they always pass and the null
		// message is never used.
		this.check("onPause", true, null, HTChecker.HTCheckerReportLevel.WARNING);
	}

	@Override
	public void onResume() {
		super.onResume();

		this.check("onResume", true, null, HTChecker.HTCheckerReportLevel.WARNING);
	}

	@Override
	public void onStart() {
		super.onStart();

		this.check("onStart", true, null, HTChecker.HTCheckerReportLevel.WARNING);
	}

	@Override
	public void onStop() {
		super.onStop();

		this.check("onStop", true, null, HTChecker.HTCheckerReportLevel.WARNING);
		// Writes a report on every stop, capturing the checker state at that moment.
		this.endCheck();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		this.check("onDestroy", true, null, HTChecker.HTCheckerReportLevel.WARNING);
		this.endCheck();
	}

	@Override
	public void onRestart() {
		super.onRestart();

		this.check("onRestart", true, null, HTChecker.HTCheckerReportLevel.WARNING);
	}

	@Override
	public void doLogin() {
		super.doLogin();

		this.check("doLogin",
				ChannelManager.getInstance().getChannel().mLoginListener != null,
				"调用登录未设置登录监听");
	}

	/**
	 * Pure pass-through callbacks record nothing and have no line in the report.
	 */
	@Override
	public void onLoginCompleted(HTUser user) {
		super.onLoginCompleted(user);
	}

	@Override
	public void onHTLoginFailed(HTError error) {
		super.onHTLoginFailed(error);
	}

	@Override
	public void doLogout() {
		super.doLogout();

		this.check("doLogout",
				ChannelManager.getInstance().getChannel().mLogoutListener != null,
				"调用登出未设置登出监听");
	}

	@Override
	public void onLogoutCompleted() {
		super.onLogoutCompleted();
	}

	@Override
	public void doPay(HTPayInfo payInfo) {
		super.doPay(payInfo);

		this.check("doPay",
				ChannelManager.getInstance().getChannel().mPayListener != null,
				"调用支付未设置支付监听");
		
		// A null payInfo records a single failure and skips every field check that would
		// dereference it.
		if (payInfo == null) {
			this.check("doPay", payInfo != null, "HTPayInfo不能为null");
		} else {
			this.check("doPay", payInfo.price > 0, "单价不能小于或等于0");
			this.check("doPay", payInfo.count > 0, "数量不能小于或等于0");
			this.check("doPay", payInfo.fixedMoney == 0 || payInfo.fixedMoney == 1, "是否定额只能是0（不定额，不常用）或者1（定额）");
			this.check("doPay", !CommonUtil.isEmpty(payInfo.unitName), "货币单位不能为空");
			this.check("doPay", !CommonUtil.isEmpty(payInfo.name), "商品名称不能为空", 
					HTChecker.HTCheckerReportLevel.WARNING);
			this.check("doPay", !CommonUtil.isEmpty(payInfo.description), "商品描述不能为空", 
					HTChecker.HTCheckerReportLevel.WARNING);
			this.check("doPay", !CommonUtil.isEmpty(payInfo.productId), "传递不为null的情况请确认每个产品ID必须是唯一的", 
					HTChecker.HTCheckerReportLevel.WARNING);
			// Passes only when callbackUrl is null or empty.
			this.check("doPay", CommonUtil.isEmpty(payInfo.callbackUrl), "回调地址请传null");
			this.check("doPay", !CommonUtil.isEmpty(payInfo.cpExtendInfo), "CP扩展信息不能为空");
			
			if (payInfo.custom == null || payInfo.custom.isEmpty()) {
				this.check("doPay", false, "自定义信息不能为空");
			} else {
				try {
					JSONObject customJSON = new JSONObject(payInfo.custom);
					
					// A default of -1 makes a missing key fail the ">= 0" rule. For example, JSON
					// without "vip_level" yields -1, and the check fails.
					this.check("doPay", JsonHelper.getInt(customJSON, "user_balance", -1) >= 0, 
							"自定义信息-用户游戏币余额(custom->HTKeys.KEY_USER_BALANCE)不能为空且大于或等于0");
					this.check("doPay", JsonHelper.getInt(customJSON, "vip_level", -1) >= 0, 
							"自定义信息-用户VIP等级(custom->HTKeys.KEY_VIP_LEVEL)不能为空且大于或等于0");
					this.check("doPay", JsonHelper.getInt(customJSON, "role_level", -1) >= 0, 
							"自定义信息-用户角色等级(custom->HTKeys.KEY_ROLE_LEVEL)不能为空且大于或等于0");
					this.check("doPay", !CommonUtil.isEmpty(JsonHelper.getString(customJSON, "user_party")), 
							"自定义信息-用户公会/帮派(custom->HTKeys.KEY_USER_PARTY)为空，没有工会/帮派可不填",
							HTChecker.HTCheckerReportLevel.WARNING);
					
					int isPayMonth = JsonHelper.getInt(customJSON, "is_pay_month", -1);
					this.check("doPay", isPayMonth == 0 || isPayMonth == 1, "自定义信息-是否月卡支付(custom->HTKeys.KEY_IS_PAY_MONTH)不能为空且值只能为0或1");
					
					String coinImageName = JsonHelper.getString(customJSON, "coin_image_name");
					// indexOf must be greater than 0, so ".png" has to follow at least one
					// character. "coin.png" (index 4) passes, but ".png" alone (index 0) fails.
					this.check("doPay", !CommonUtil.isEmpty(coinImageName) 
							&& coinImageName.indexOf(".png") > 0, 
							"自定义信息-货币图片(custom->HTKeys.KEY_COIN_IMAGE_NAME)不能为空且PNG格式");
				} catch (JSONException e) {
					e.printStackTrace();
					
					this.check("doPay", false, 
							"自定义信息解析异常，请正确传入JSON值");
				}
			}
		}
	}

	@Override
	public void onPayCompleted(HTPayResult result, String customOrderNumber) {
		super.onPayCompleted(result, customOrderNumber);
	}

	@Override
	public void onHTPayFailed(HTError error) {
		super.onHTPayFailed(error);
	}

	@Override
	public void doExit() {
		super.doExit();

		this.check("doExit",
				ChannelManager.getInstance().getChannel().mExitListener != null,
				"调用退出未设置退出监听");
	}

	@Override
	public void onHTThirdPartyExit() {
		super.onHTThirdPartyExit();
	}

	@Override
	public void onEnterGame(Map<String, String> customParsMap) {
		super.onEnterGame(customParsMap);
		
		// Same -1 default convention as doPay, so a missing or non-numeric server ID fails.
		this.check("onEnterGame", MapHelper.getInt(customParsMap, "cp_server_id", -1) >= 0, 
				"服务器ID(HTKeys.KEY_CP_SERVER_ID)不能为空且正整形");
		this.check("onEnterGame", !CommonUtil.isEmpty(MapHelper.getString(customParsMap, "cp_server_name")), 
				"服务器名称(HTKeys.KEY_CP_SERVER_NAME)不能为空");
		this.check("onEnterGame", !CommonUtil.isEmpty(MapHelper.getString(customParsMap, "role_id")), 
				"角色ID(HTKeys.KEY_ROLE_ID)不能为空");
		this.check("onEnterGame", !CommonUtil.isEmpty(MapHelper.getString(customParsMap, "role_name")), 
				"角色名称(HTKeys.KEY_ROLE_NAME)不能为空");
		this.check("onEnterGame", MapHelper.getInt(customParsMap, "role_level", -1) >= 0, 
				"角色等级(HTKeys.KEY_ROLE_LEVEL)不能为空且大于或等于0");
		
		int isNewRole = MapHelper.getInt(customParsMap, "is_new_role", -1);
		this.check("onEnterGame", isNewRole == 0 || isNewRole == 1, 
				"是否新角色(HTKeys.KEY_IS_NEW_ROLE)不能为空且值只能为0或1");
	}

	@Override
	public void onGameLevelChanged(int newLevel) {
		super.onGameLevelChanged(newLevel);
		
		// Only records the call, at the default ERROR level. Any newLevel value passes.
		this.check("onGameLevelChanged", true, null);
	}
}
