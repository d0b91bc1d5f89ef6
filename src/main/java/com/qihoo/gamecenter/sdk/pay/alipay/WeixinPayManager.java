/*
 * Runs a payment in two stages: pay sends an order request with the user token, and a successful
 * reply passes the returned paydata to startWeixinPay. startWeixinPay reads the channel type and
 * then either opens WelcomeActivity or starts IAppPay with payResultCallback. Every path ends in
 * one resultListener.onResult call carrying a PayStatus. The activity, resultListener and orderId
 * fields are set during pay and its order reply, so pay must run before startWeixinPay or the
 * IAppPay callback. A success is reported only after verifySign accepts the RSA signature on the
 * returned string.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.utils.RSAHelper;
import com.junnet.heepay.ui.activity.WelcomeActivity;
import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.res.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.stat.EventParams;
import com.qihoo.gamecenter.sdk.pay.component.PayComponent;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.gamecenter.sdk.pay.PayCallbacks.PayCallback;
import com.qihoo.gamecenter.sdk.pay.PayCallbacks.PayStatus;
import com.qihoo.stat.QHStatDo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinPayManager {
	boolean initialized = false;
	private Activity activity;
	private PayCallback resultListener;
	/**
	 * Set from the order reply's order_id; SUCCESS and ONGOING results pass it to the listener,
	 * while failure results pass an empty string instead.
	 */
	String orderId = null;
	String payData;

	public WeixinPayManager() {
	}
	
	/**
	 * Opens WelcomeActivity for the HEEPAY_WEIXIN channel, with the bank trade code as tid and the
	 * inner trade code as bn. Its result goes to the given activity's onActivityResult, not to
	 * this class.
	 */
	private void launchWelcome(String tn, String innerTradeCode) {
		Bundle bundle = new Bundle();
		bundle.putString("tid", tn);
		bundle.putInt("aid", Integer.parseInt("0000000"));
		bundle.putString("bn", innerTradeCode);
		activity.startActivityForResult(new Intent(activity, WelcomeActivity.class).putExtras(bundle), 0x00040000);
	}

	/**
	 * Stores the activity and listener first, because both the order reply and the later IAppPay
	 * callback read these fields.
	 */
	public void pay(Activity activity, String qihooUserToken, PayCallback listener) {
		this.activity = activity;
		this.resultListener = listener;
		new OrderRequestTask(this.activity, new HttpCallback() {

			@Override
			public void onResult(int errorCode, String info, JSONObject data) {
				// A nonzero transport code means the request itself failed; it is reported as
				// LOCERROR with the callback's info text.
				if (errorCode != 0) {
					resultListener.onResult(PayStatus.LOCERROR, "", info);
					QHStatDo.event("360sdk_weixin_fail", EventParams.build(info));
					return;
				}
				String errMsg = "";
				// Starts at Integer.MAX_VALUE so that a null data object counts as a failure and
				// lands in the generic ORDER_FAILURE branch with an empty message.
				int errCode = Integer.MAX_VALUE;
				if (data != null) {
					errCode = data.optInt("error_code");
					errMsg = data.optString("error");
					PayLog.info("QiHooPayWeixin", "下单请求结果：" + data.toString());
				}
				if (errCode != 0) {
					PayLog.info("QiHooPayWeixin", "下单失败");
					QHStatDo.event("360sdk_weixin_fail", EventParams.build(errCode + ":" + errMsg));
					// Server codes map to statuses: 400 and 4009909 give ORDER_FAILURE with the
					// server's error text, 4010201 and 4010202 give TOKEN_INVALID, and 4009911 to
					// 4009914 give QT_INVALID. Any other code gives ORDER_FAILURE; for example,
					// error_code 4010202 yields TOKEN_INVALID with the re-login message.
					if (errCode == 400 || errCode == 4009909) {
						resultListener.onResult(PayStatus.ORDER_FAILURE, "", data.optString("error"));
					} else if (errCode == 4010201 || errCode == 4010202) {
						resultListener.onResult(PayStatus.TOKEN_INVALID, "", "登录已失效,请重新登录");
					} else if (errCode == 4009911 || errCode == 4009912 || errCode == 4009914 || errCode == 4009913) {
						resultListener.onResult(PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
					} else {
						resultListener.onResult(PayStatus.ORDER_FAILURE, "", errMsg);
					}
					return;
				}
				String code = data.optString("code");
				String orderInfo = data.optString("paydata");
				orderId = data.optString("order_id");
				// Only code "S" with non-empty paydata continues to payment; paydata is itself a
				// JSON string that startWeixinPay parses.
				if ("S".equals(code) && !TextUtils.isEmpty(orderInfo)) {
					PayLog.info("QiHooPayWeixin", "下单成功：准备调用微信支付");
					payData = orderInfo;
					startWeixinPay(orderInfo);
				} else {
					PayLog.info("QiHooPayWeixin", "下单失败：errCode=0,orderId=" + orderId + "，paydata=" + orderInfo
							+ "errMsg:" + errMsg);
					QHStatDo.event("360sdk_weixin_fail", EventParams.build(errCode + ":" + errMsg));
					PayStatus status = PayStatus.ORDER_FAILURE;
					String retMsg = errMsg;
					// If an order id came back without usable paydata, the result is FAILURE with
					// the server message; with no order id at all, it is ORDER_FAILURE with the
					// order-number error text.
					if (!TextUtils.isEmpty(orderId)) {
						status = PayStatus.FAILURE;
					} else {
						retMsg = ErrorMessages.get(ErrorMessages.ErrorMessageKey.order_num_achieve_fail);
					}
					resultListener.onResult(status, "", retMsg);
				}
			}
		}).execute(qihooUserToken);
	}

	/**
	 * Expects the form transdata=...&sign=...&signtype=...; the leading transdata= is skipped by
	 * its length rather than searched for, so it must be the prefix. It URL-decodes the data and
	 * signature and accepts the string only when the type is RSA and RSAHelper.verify succeeds
	 * with the embedded key. A missing marker makes indexOf return -1, so substring throws.
	 */
	private boolean verifySign(String orderInfo) throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
		final String TAG_TRANSDATA = "transdata=";
		final String TAG_SIGN = "&sign=";
		final String TAG_SIGNTYPE = "&signtype=";

		int signStartIndex = orderInfo.indexOf(TAG_SIGN);
		String transdata = orderInfo.substring(TAG_TRANSDATA.length(), signStartIndex);
		transdata = URLDecoder.decode(transdata);

		int signTypeStartIndex = orderInfo.indexOf(TAG_SIGNTYPE);
		String sign = orderInfo.substring(signStartIndex + TAG_SIGN.length(), signTypeStartIndex);
		sign = URLDecoder.decode(sign);
		String signType = orderInfo.substring(signTypeStartIndex + TAG_SIGNTYPE.length());

		final String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCk/d5/LVLLX//7bd/sQmPnmqKhBGrMivsxeuZ6K2La2/bQXB+3nxQ4JCS1uYfhyxEhaP/ZLoJHK+x9mjY/l//T8sSqiD4eoHJ91GweZrzKMXd2t0hd/cCVc0inH0VQzArkke95dDNU2tZ9Q2SiOpm5AjzS7706GBXdnTeQ7vhw8QIDAQAB";
		if (signType.equals("RSA") && RSAHelper.verify(transdata, publicKey, sign)) {
			return true;
		}

		PayLog.info("QiHooPayWeixin", "wrong type ");
		return false;

	}

	/**
	 * Handles the IAppPay result: code 0 goes through signature checking, code 4 reports ONGOING,
	 * and every other code is a failure carrying IAppPay's result text.
	 */
	IPayResultCallback payResultCallback = new IPayResultCallback() {

		@Override
		public void onPayResult(int resultCode, String signValue, String resultInfo) {
			switch (resultCode) {
			case 0:
				handleSign(signValue);
				break;
			case 4:
				if (resultListener != null) {
					resultListener.onResult(PayStatus.ONGOING, orderId, "支付进行中");
				}
				break;
			default:
				onFailure(resultCode, resultInfo);
				break;
			}

			PayLog.info("QiHooPayWeixin", "requestCode:" + resultCode + ",signvalue:" + signValue + ",resultInfo:"
					+ resultInfo);
		}

		private void handleSign(String signValue) {
			PayLog.debug("QiHooPayWeixin", "sign = " + signValue);
			if (TextUtils.isEmpty(signValue)) {
				PayLog.info("QiHooPayWeixin", "pay success,but it's signValue is null");
				QHStatDo.event("360sdk_weixin_fail", EventParams.build("没有签名值"));
				if (resultListener != null) {
					resultListener.onResult(PayStatus.FAILURE, "",
							ErrorMessages.get(ErrorMessages.ErrorMessageKey.retry_for_recharge_order));
				}
				return;
			}
			// Any exception from verifySign leaves match false, so a malformed sign string ends as
			// FAILURE instead of propagating.
			boolean match = false;
			try {
				match = verifySign(signValue);
			} catch (Exception e) {
			}
			if (match) {
				QHStatDo.event("360sdk_weixin_success", EventParams.build(activity));
				if (resultListener != null) {
					resultListener.onResult(PayStatus.SUCCESS, orderId, "");
				}
			} else {
				QHStatDo.event("360sdk_weixin_fail", EventParams.build("签名错误"));

				if (resultListener != null) {
					resultListener.onResult(PayStatus.FAILURE, "",
							ErrorMessages.get(ErrorMessages.ErrorMessageKey.retry_for_recharge_order));
				}
			}

		}

		private void onFailure(int resultCode, String resultInfo) {
			PayLog.info("QiHooPayWeixin", "failure pay, callback cp errorinfo : " + resultCode + "," + resultInfo);
			QHStatDo.event("360sdk_weixin_fail", EventParams.build(("orderId:" + orderId)));
			if (resultListener != null) {
				resultListener.onResult(PayStatus.FAILURE, "", resultInfo);
			}
		}

	};

	/**
	 * A JSON parse error is only logged and leaves all three values empty, so IAppPay is then
	 * started with an empty transid.
	 */
	public void startWeixinPay(String orderInfo) {
		PayLog.info("QiHooPayWeixin", "调用微信支付接口+orderInfo:" + orderInfo);
		String bankTradeCode = "";
		String innerTradeCode = "";
		String channelType = "";
		try {
			JSONObject object = new JSONObject(orderInfo);
			bankTradeCode = object.optString("bank_trade_code");
			innerTradeCode = object.optString("inner_trade_code");
			channelType = object.optString("channel_type");
		} catch (JSONException e) {
			PayLog.error("QiHooPayWeixin", e.toString());
		}
		String param = "transid=" + bankTradeCode + "&appid=" + "YOUR_IAPPPAY_APP_ID";

		// An empty channel type goes straight to IAppPay, and IPAY_WEIXIN dismisses PayComponent
		// before doing the same. HEEPAY_WEIXIN reports ONGOING and opens WelcomeActivity instead.
		// Any other type reports FAILURE without starting a payment.
		if (!TextUtils.isEmpty(channelType)) {
			if (channelType.equals("IPAY_WEIXIN")) {
				PayComponent.INSTANCE.dismiss();
			} else if (channelType.equals("HEEPAY_WEIXIN")) {
				resultListener.onResult(PayStatus.ONGOING, orderId, "支付进行中");
				launchWelcome(bankTradeCode, innerTradeCode);
				return;
			} else {
				resultListener.onResult(PayStatus.FAILURE, "", ErrorMessages.get(ErrorMessages.ErrorMessageKey.retry_for_recharge_order));
				return;
			}
		}

		IAppPay.startPay(activity, param, payResultCallback, 403);
	}
}
