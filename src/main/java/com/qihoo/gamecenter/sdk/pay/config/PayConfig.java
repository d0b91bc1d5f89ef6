/*
 * Holds static payment settings read from the init response and passes the bound card part of that
 * response on to CreditConfig. parseConfig is the main writer; the setters override single values
 * afterwards, and the getters return built-in defaults until then.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.DebugFlags;
import com.qihoo.gamecenter.sdk.pay.model.BindCard;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayConfig {
	
	private static boolean smsPayEnable = false;
	
	private static boolean debugEnabled = DebugFlags.DEBUG;
	
	/**
	 * Used until parseConfig or setCreditVerifyAmount replaces it; parseConfig falls back to the
	 * same number when the key is absent.
	 */
	private static int creditVerifyAmount = 20000;
	
	/**
	 * Read by CreditConfig.verifyCreditWithRetry to decide whether several cached cards justify a
	 * refresh; a missing credit_reload_multi key also yields true.
	 */
	private static boolean refreshMultiBind = true;
	
	private static boolean mobilePwdEnabled = false;
	
	private static boolean limitSwitch = false;
	
	private static int hasMobilePwd = 0;
	
	private static int hasQcoinPwd = 0;
	
	public static int getCreditVerifyAmount() {
		return creditVerifyAmount;
	}
	
	public static boolean shouldRefreshMultiBind() {
		return refreshMultiBind;
	}
	
	public static boolean isMobilePwdEnabled() {
		return mobilePwdEnabled;
	}
	public static boolean isLimitSwitch() {
		return limitSwitch;
	}
	
	public static void setLimitSwitch(boolean flag) {
		limitSwitch = flag;
	}
	public static int getHasMobilePwd() {
		return hasMobilePwd;
	}
	
	public static void setHasMobilePwd(int hasmobilepwd) {
		hasMobilePwd = hasmobilepwd;
	}
	
	public static void setHasQcoinPwd(int hasqcoinpwd) {
		hasQcoinPwd = hasqcoinpwd;
	}
	public static void setCreditVerifyAmount(int verifyAmount){
		creditVerifyAmount = verifyAmount;
	}
	/**
	 * 解析配置数据
	 */
	public static void parseConfig(String initData){
		
	    PayLog.debug("PayConfig", "data:" + initData);

		try {
			// Null or empty input returns before any field changes, so all previous values stay.
			if(TextUtils.isEmpty(initData)) return;
			// Only this constructor can throw JSONException here, because every later read uses
			// opt methods; malformed input therefore changes nothing and is only logged.
			JSONObject initJSONObj = new JSONObject(initData);
			int errorCode = initJSONObj.optInt("error_code", -1);
			// A missing error_code becomes -1, so only an explicit 0 applies the settings.
			if(0 == errorCode){
				//判断支持短信支付
				int canUseSms = initJSONObj.optInt("can_use_sms", 0);
				smsPayEnable = (1 == canUseSms);
				PayLog.debug("PayConfig", "sSmsPayEnable=",smsPayEnable);
				
				// 信用卡验证金额
				int verifyAmount = initJSONObj.optInt("credit_verify_amount", 20000);
				creditVerifyAmount = verifyAmount;
				PayLog.debug("PayConfig", "sCreditVerifyAmount=",creditVerifyAmount);

				// 是否刷新多张绑定卡
				int refreshOption = initJSONObj.optInt("credit_reload_multi", 1);
				refreshMultiBind = (1 == refreshOption);
				PayLog.debug("PayConfig", "sShouldRefreshMultiBind=",refreshMultiBind);
				
				// 加载开关功能
				JSONObject configObj = initJSONObj.optJSONObject("module_config");
				// Each nesting level is optional; if module_config, switch or mobilepwd is
				// missing, the module flags keep their current values.
				if(null != configObj){
					JSONObject moduleObj = configObj.optJSONObject("switch");
					if(null != moduleObj){
						JSONObject subObj = moduleObj.optJSONObject("mobilepwd");
						if(null != subObj){
							mobilePwdEnabled = (1==subObj.optInt("")) ? true : false;
							limitSwitch = (1==subObj.optInt("limit_switch")) ? true : false;
							hasMobilePwd = subObj.optInt("hasmobilepwd");
							hasQcoinPwd = subObj.optInt("hasqcoinpwd");
						}
					}
				}
				
				// 获取绑定卡列表
				boolean bindSucc = false;
				ArrayList<BindCard> bindCards = null;
				JSONObject bindObj = initJSONObj.optJSONObject("bind_cards");
				if(null != bindObj){

					// A missing bind_cards object leaves bindSucc false and bindCards null.
					bindSucc = (1 == bindObj.optInt("succ",0));
					
					JSONArray cardsArray = bindObj.optJSONArray("cards");
					if(null != cardsArray){
						
						int cardSize = cardsArray.length();
						bindCards = new ArrayList<BindCard>(cardSize);
						for(int i=0; i<cardSize; i++){
							
							BindCard bindCard = BindCard.fromJson(cardsArray.optJSONObject(i));
							// Entries that BindCard.fromJson cannot turn into a card are dropped,
							// so the list can be shorter than the JSON array.
							if(null != bindCard){
								bindCards.add(bindCard);
								PayLog.debug("PayConfig", bindCard.toString());
							}
						}
					}
				}
				PayLog.debug("PayConfig", "sBindQuerySucc=",bindSucc);
				// These three calls run on every success response, so a reply with no card section
				// clears the cached list and sets both flags to false.
				CreditConfig.setBindQuerySucc(bindSucc);
				CreditConfig.setNeedReload(bindSucc);
				CreditConfig.setBindCards(bindCards);
			}
		} catch (JSONException e) {
		    PayLog.error("PayConfig", e.toString());
		}
	}
}
