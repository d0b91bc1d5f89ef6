/*
 * Places a purchase order through OrderTask and turns the server reply into PayCallback status
 * updates. Stored preferences choose between two paths for the reply. One path expects a record
 * holding a token and key and, when both are present, opens QcoinActivity to finish the payment.
 * The other path treats a returned order id as success. The hosting activity receives the launched
 * screen's result under request code 2, and orderId keeps the last order id the server returned.
 */
package com.qihoo.gamecenter.sdk.pay.qcoin;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SdkPathUtil;
import com.qihoo.gamecenter.sdk.common.res.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.stat.EventParams;
import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.pay.PayCallbacks.PayCallback;
import com.qihoo.gamecenter.sdk.pay.PayCallbacks.PayStatus;
import com.qihoo.gamecenter.sdk.pay.task.OrderTask;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.stat.QHStatDo;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;

import org.json.JSONObject;

public class QcoinOrder {

	private Intent intent;
	private Activity activity;
	private PayCallback payCallback;
	private String orderId;

	public QcoinOrder(Activity activity, Intent intent, PayCallback callback) {
		this.intent = intent;
		this.activity = activity;
		this.payCallback = callback;
		String res_full_path = "";
		PayLog.debug("", "360bi res_path:" + res_full_path);
		QcoinUtil.setResFullPath(res_full_path);
	}

	/**
	 * 跳转360充值界面
	 */
	private void startQcoinActivity(String token, String seckey) {
		// Cloning leaves the caller's intent unchanged while carrying its extras into the new
		// screen, which also gets the resource path, token and key.
		Intent qcoinIntent = (Intent) this.intent.clone();
		qcoinIntent.setClass(this.activity, QcoinActivity.class);
		String skinResPath = SdkPathUtil.getBasePath(activity) + "402";
		qcoinIntent.putExtra("basefolder_load", skinResPath);
		qcoinIntent.putExtra("token", token);
		qcoinIntent.putExtra("seckey", seckey);
		// Request code 2 is what the hosting activity's onActivityResult sees for this screen.
		this.activity.startActivityForResult(qcoinIntent,
				2);
	}

	/**
	 * 360币消费下单，结果通过payCallback返回
	 */
	public void requestOrder() {

		// 执行下单任务
		OrderTask task = new OrderTask(this.activity, this.intent);
		task.request(new HttpCallback() {
			
			@Override
			public void onResult(int resultCode, String msg, JSONObject json) { 
			    PayLog.debug("", "\nOrder Info: \n",json);
			    // Runs first on every reply, before any status, so the caller learns the network
			    // step finished even when the order failed.
			    payCallback.onRequestFinished(true,null);
			    // The token path is taken only when pay_pwd_switch reads 0 and qcoin_pwd_switch
			    // reads 1; every other combination uses the order-id path below.
			    if(0 == PreferenceUtil.getInt(activity, "pay_pwd_switch") && 1 == PreferenceUtil.getInt(activity,"qcoin_pwd_switch")){
					if (resultCode == 0 && json != null) {
						int errorCode = json.optInt("error_code");
						switch (errorCode) {
						case 0:	
							orderId = json.optString("order_id");
							JSONObject payDataJson = json.optJSONObject("record");
							// With a record, both token and seckey must be non-empty: ONGOING is
							// reported with the order id before the screen opens; otherwise the
							// result is ORDER_FAILURE.
							if(payDataJson != null){
								String token = payDataJson.optString("token");
								String seckey = payDataJson.optString("seckey");
								if(!TextUtils.isEmpty(token) && !TextUtils.isEmpty(seckey)){
									payCallback.onPayResult(PayStatus.ONGOING, orderId, "");
									startQcoinActivity(token, seckey);
								} else {
									payCallback.onPayResult(PayStatus.ORDER_FAILURE, "", 
											ErrorMessages.getMessage(ErrorMessages.MessageKey.order_num_achieve_fail));
								}
							}else {
								// Without a record, a non-empty order id alone counts as SUCCESS.
								if(!TextUtils.isEmpty(orderId)) {
									payCallback.onPayResult(PayStatus.SUCCESS, orderId, "");
								} else {
									payCallback.onPayResult(PayStatus.FAILURE, "", 
											ErrorMessages.getMessage(ErrorMessages.MessageKey.order_num_achieve_fail));
								}
							}
							break;
						// Server codes 4010201 and 4010202 map to TOKEN_INVALID, and 4009911 to
						// 4009914 map to QT_INVALID, on both paths.
						case 4010201:
						case 4010202:
							payCallback.onPayResult(PayStatus.TOKEN_INVALID,"","");
							break;
						case 4009911:
						case 4009912:
						case 4009913:
						case 4009914:
						    payCallback.onPayResult(PayStatus.QT_INVALID,"","");
							break;
						default:
						    payCallback.onPayResult(PayStatus.ORDER_FAILURE, "", json.optString("error"));
							break;
						}
					} else {
					    // A transport failure or a null body reports LOCERROR with the transport
					    // message.
					    payCallback.onPayResult(PayStatus.LOCERROR, "", msg);	
					}
				}else{	
					if (resultCode != 0) {
						payCallback.onPayResult(PayStatus.LOCERROR, "", msg);
						QHStatDo.event("", EventParams.create(msg));
						return;
					}
					// Starting at Integer.MAX_VALUE means a null body falls to the final else and
					// reports ORDER_FAILURE with an empty message, so json is non-null whenever
					// errorCode is 0.
					int errorCode = Integer.MAX_VALUE;
					String error = "";
					if(json != null){
						errorCode = json.optInt("error_code");
						error = json.optString("error");
						PayLog.debug("", "下单请求结果："+json.toString());
					}
					
					if (errorCode == 0) {
						String code = json.optString("code");
						String payData = json.optString("paydata");
						String payId = json.optString("order_id");
						orderId = payId;
						// Example: code "fail" with order id "A1" still reports SUCCESS with A1;
						// only an empty order id turns an incomplete reply into ORDER_FAILURE.
						if (!"success".equals(code) || TextUtils.isEmpty(payData)
								|| TextUtils.isEmpty(payId)) {
							if(!TextUtils.isEmpty(payId)) {
								payCallback.onPayResult(PayStatus.SUCCESS, payId, "");
							} else {	
								PayLog.debug("", "下单失败：errCode=0,但其他数据异常");
								QHStatDo.event("", EventParams.create(errorCode + "" + error));
								payCallback.onPayResult(PayStatus.ORDER_FAILURE, "", 
										ErrorMessages.getMessage(ErrorMessages.MessageKey.order_num_achieve_fail));
							}
						} else {
							PayLog.debug("",""); 
							// 下单成功
							payCallback.onPayResult(PayStatus.SUCCESS, payId, "");
						}
					} else {
						PayLog.debug("",""); 
						QHStatDo.event("", EventParams.create(errorCode + "" + error));
						// Codes 400 and 4009909 pass the server's error text; unlisted codes also
						// pass it, through the error value read above.
						if (errorCode == 400 || errorCode == 4009909) {
							payCallback.onPayResult(PayStatus.ORDER_FAILURE, "", 
									json.optString("error")); 
						} else if (errorCode == 4010201 || errorCode == 4010202) {
							payCallback.onPayResult(PayStatus.TOKEN_INVALID, "", "");
						} else if (errorCode == 4009911 || errorCode == 4009912 || errorCode == 4009914 || errorCode == 4009913) {
							payCallback.onPayResult(PayStatus.QT_INVALID, "", "");
						} else {
						    payCallback.onPayResult(PayStatus.ORDER_FAILURE, "", error);
						}
					}					
				}						
			}
		});
	}
}
