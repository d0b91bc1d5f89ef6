/*
 * Runs a payment setup step behind a loading screen inside a QcoinActivity. It reads its options
 * from intent extras and picks a road. On the set_mp road it asks the server about the account and
 * sends the user to a set-password, bind-mobile or web page. On the create_order road it checks
 * for a mobile password, then either creates the order at once or first runs the set-password flow
 * and waits for its result broadcast in SetResultReceiver. Every failure fills the shared
 * mErrorModel, sends a broadcast chosen by road and mIfSetPassword, then finishes the activities
 * under mStartTag.
 */
package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;

import com.zentero.framework.LogUtil;
import com.zentero.framework.http.RequestManager;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.login.LoginInfo;
import com.zentero.framework.login.UserConnection;
import com.zentero.framework.util.NoProGuard;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.PayRequester;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.account.AccountInfo;
import com.zentero.qcoinpay.common.StringRes;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.payview.widget.PayView;
import com.zentero.qcoinpay.utils.GoodBroadcaster;
import com.zentero.qcoinpay.utils.PageNavigator;
import com.zentero.qcoinpay.utils.ResultBroadcaster;
import com.zentero.qcoinpay.utils.ToastUtil2;

import org.json.JSONException;
import org.json.JSONObject;

public class BlankAct implements ActView{
	/**
	 * JavaScript bridge for the mailbox page. It reads the static mIfSetPassword, so it follows
	 * whatever the most recent initIntentParam stored there, or true if none has run.
	 */
	public static class VerifyMailboxCallback extends WapAct.JavaScriptCallback implements NoProGuard {
		private WapAct wapAct;

		public VerifyMailboxCallback(Activity activity){
			super(activity);
		}

		public VerifyMailboxCallback(Activity activity, Object param) {
			super(activity, param);
		}

		/**
		 * Only this constructor sets wapAct; built through the other two, the no-password branch
		 * of bindMobileSuccess does nothing.
		 */
		public VerifyMailboxCallback(Activity activity, Object param, WapAct wapAct) {
			super(activity, param);
			this.wapAct = wapAct;
		}

		/**
		 * WebView calls JavascriptInterface methods off the UI thread, so navigation is posted to
		 * the handler; mParam must be a SetMPProcessModel or the cast fails.
		 */
		@JavascriptInterface
		public void bindMobileSuccess() {
			if(mIfSetPassword){
				LogUtil.v(TAG, "get method bindMobileSuccess()");

				getHandler().post(new Runnable() {
					@Override
					public void run() {
						PageNavigator.gotoSetPasswordAfterBind(getActivity(), (SetMPProcessModel) mParam, null);
					}
				});
			} else {
				if(wapAct != null){
					wapAct.handleSetSucc();
				}
			}
		}
	}

	/**
	 * Registered only on the create_order road, just before the set-password flow starts. It
	 * unregisters itself first, so at most one result is handled.
	 */
	private class SetResultReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context ctx, Intent intent) {
			unregistResultReceiver();

			Bundle bundle = intent.getExtras();
			int setState = bundle.getInt("set_state");

			mErrorModel.pcErrorCode = bundle.getString("pc_error_code");
			mErrorModel.ucErrorCode = bundle.getString("uc_error_code");
			mErrorModel.errorMsg = bundle.getString("error_msg");

			LogUtil.d(TAG, "SetResultReceiver setState " + setState);
			LogUtil.d(TAG, "SetResultReceiver mPCErrorCode " + mErrorModel.pcErrorCode);
			LogUtil.d(TAG, "SetResultReceiver mUCErrorCode " + mErrorModel.ucErrorCode);
			LogUtil.d(TAG, "SetResultReceiver mErrorMsg " + mErrorModel.errorMsg);

			// If both codes are present, PC wins; if neither is present, errorSource keeps its
			// earlier value.
			if(!TextUtils.isEmpty(mErrorModel.pcErrorCode)){
				mErrorModel.errorSource = ErrorSource.PC;
			} else if(!TextUtils.isEmpty(mErrorModel.ucErrorCode)){
				mErrorModel.errorSource = ErrorSource.UC;
			}

			// PC code 1008 is checked first, so it fails even when set_state is 300; only state
			// 300 with no 1008 goes on to createOrder.
			if("1008".equals(mErrorModel.pcErrorCode)){
				handleError(false, 500);
			} else if(setState == 300){
				createOrder();
			} else {
				handleError(false, 500);
			}
		}
	}

	public enum Road{
		set_mp, create_order;
	}

	public enum ErrorSource{
		PC, UC;
	}

	private static final String TAG = "BlankAct";

	/**
	 * Static, so each new BlankAct overwrites them in onCreate and initIntentParam, and every
	 * finish and broadcast uses the latest values.
	 */
	private static int mStartTag;
	private static String mCaller;

	/**
	 * Static with default true; the nested VerifyMailboxCallback reads it without a BlankAct
	 * instance.
	 */
	private static boolean mIfSetPassword = true;
	private PayView mMainPage;

	private SetResultReceiver mReceiver;

	private String mLoadingHint;
	private String mIfReset;
	private String bindLabel;
	private String bindSmsLabel;

	private String mIfCOrder;
	private String mPayAmount;
	private String mOrderAmount;
	private String mRebateAmount;
	private String mActID;
	private String mTradeID;

	private SetMPProcessModel mModel;

	private Road mRoad;

	private ErrorModel mErrorModel;

	/**
	 * Posts reset_flag as Y only for an exact "Y", otherwise N, then routes on the response
	 * "case". Failures report 600 or 500 and network errors report 1900.
	 */
	private void checkOnline(){
		RequestParams params = new RequestParams();
		params.put("reset_flag", "Y".equals(mIfReset) ? "Y" : "N");
		LogUtil.i(TAG, "checkonline mIfReset " + mIfReset);

		PayRequester requester = new PayRequester(mContainer);
		requester.post("https://pay.example/YaMobi/openPhonePwd", params,
				new QcoinBaseResponseHandler() {
					@Override
					public void onFailed(final String pc_error_code, String uc_error_code, String error_msg) {
						mMainPage.hideLoading();

						LogUtil.i(TAG, "onFailed result_code " + pc_error_code
										+ " result_msg " + error_msg);

						String record = error_msg;
						if (TextUtils.isEmpty(record)) {
							record = StringRes
									.get(StringRes.Key.request_setpwd_fail);
						}

						mErrorModel.errorSource = ErrorSource.PC;
						mErrorModel.pcErrorCode = pc_error_code;
						mErrorModel.errorMsg = record;

						// startSetMP assigns mModel before calling here, so mModel is not null.
						handleError(false, mModel.isCreateOrder() ? 600 : 500);
					}

					@Override
					public void onNetWorkError(int pc_error_code, String error_msg) {
						mMainPage.hideLoading();

						LogUtil.i(TAG, "onNetWorkError errorCode " + pc_error_code
										+ " errorMsg " + error_msg);

						String record = error_msg;
						if (TextUtils.isEmpty(record)) {
							record = StringRes
									.get(StringRes.Key.request_setpwd_fail);
						}

						mErrorModel.errorSource = ErrorSource.PC;
						mErrorModel.pcErrorCode = Integer.toString(pc_error_code);
						mErrorModel.errorMsg = record;

						handleError(false, 1900);
					}

					@Override
					public void onSuccessed(JSONObject jobject) {
						LogUtil.i(TAG, "checkOnline succ record : "
								+ jobject.toString());
						String case_type = null;
						String bind_mobile = null;
						String uc_page = null;

						// If "case" is missing, getString throws before mobile and uc_page are
						// read; case_type stays null and the else branch opens the bind-mobile
						// page.
						try {
							case_type = jobject.getString("case");
							bind_mobile = jobject.optString("mobile");
							uc_page = jobject.optString("uc_page");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						if ("mobile".equals(case_type)) {
							if (mIfSetPassword) {
								PageNavigator.gotoSetPassword(mContainer, bind_mobile, BlankAct.this.mModel);
							} else {
								ToastUtil2.showAt(mContainer.getApplicationContext(),
										StringRes.get(StringRes.Key.has_bind_mobile), Gravity.BOTTOM);
								// 直接关闭页面不通知
								mContainer.finish();
							}

						} else if ("mail".equals(case_type)) {
							// 同步登陆
							LoginInfo loginInfo = new LoginInfo();
							loginInfo.tCookie = AccountInfo.tCookie;
							loginInfo.qCookie = AccountInfo.qCookie;
							loginInfo.qid = AccountInfo.qid;
							if (!TextUtils.isEmpty(uc_page)) {
								gotoBindPhone(loginInfo, StringRes.get(StringRes.Key.mobile_pwd), uc_page);
								return;
							}

							PageNavigator.gotoBindMobile(mContainer, mModel, mIfSetPassword, bindLabel, bindSmsLabel);
						} else {
							PageNavigator.gotoBindMobile(mContainer, mModel, mIfSetPassword, bindLabel, bindSmsLabel);
						}
					}
				}
		);
	}

	/**
	 * Same request shape as checkOnline but against getUserInfo. Both failure kinds report 1600,
	 * and the page key read here is "ucpage".
	 */
	private void checkOnline4Bind(){
		RequestParams params = new RequestParams();
		params.put("reset_flag", "Y".equals(mIfReset) ? "Y" : "N");
		LogUtil.i(TAG, "checkonline mIfReset " + mIfReset);

		PayRequester requester = new PayRequester(mContainer);
		requester.post("https://pay.example/yaMobi/getUserInfo", params,
				new QcoinBaseResponseHandler() {
					@Override
					public void onFailed(final String pc_error_code, String uc_error_code, String error_msg) {
						mMainPage.hideLoading();

						LogUtil.i(TAG, "onFailed result_code " + pc_error_code
								+ " result_msg " + error_msg);

						String record = error_msg;
						if (TextUtils.isEmpty(record)) {
							record = StringRes
									.get(StringRes.Key.request_setpwd_fail);
						}

						mErrorModel.errorSource = ErrorSource.PC;
						mErrorModel.pcErrorCode = pc_error_code;
						mErrorModel.errorMsg = record;

						handleError(false, 1600);
					}

					@Override
					public void onNetWorkError(int pc_error_code, String error_msg) {
						mMainPage.hideLoading();

						LogUtil.i(TAG, "onNetWorkError errorCode " + pc_error_code
								+ " errorMsg " + error_msg);

						String record = error_msg;
						if (TextUtils.isEmpty(record)) {
							record = StringRes
									.get(StringRes.Key.request_setpwd_fail);
						}

						mErrorModel.errorSource = ErrorSource.PC;
						mErrorModel.pcErrorCode = Integer.toString(pc_error_code);
						mErrorModel.errorMsg = record;

						handleError(false, 1600);
					}

					@Override
					public void onSuccessed(JSONObject jobject) {
						LogUtil.i(TAG, "checkOnline succ record : "
								+ jobject.toString());

						String has_ucmobile = null;
						String has_ucemail = null;
						String uc_page = null;

						// A missing has_ucmobile throws before has_ucemail and ucpage are read, so
						// both stay null and the flow falls through to gotoBindMobile.
						try {
							has_ucmobile = jobject.getString("has_ucmobile");
							has_ucemail = jobject.optString("has_ucemail");
							uc_page = jobject.optString("ucpage");
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						// The account already has a mobile: show a toast, broadcast bind success
						// to mCaller, and close the activity chain without an error broadcast.
						if ("Y".equals(has_ucmobile)) {
							ToastUtil2.showAt(mContainer.getApplicationContext(), StringRes.get(StringRes.Key.has_bind_mobile), Gravity.BOTTOM);
							ResultBroadcaster.sendBindMobileSucc(mContainer, mCaller);
							RootActivity.finishByStartTag(mStartTag);
						} else if ("Y".equals(has_ucemail)) {
							// 同步登陆
							LoginInfo loginInfo = new LoginInfo();
							loginInfo.tCookie = AccountInfo.tCookie;
							loginInfo.qCookie = AccountInfo.qCookie;
							loginInfo.qid = AccountInfo.qid;
							if (!TextUtils.isEmpty(uc_page)) {
								gotoBindPhone(loginInfo, StringRes.get(StringRes.Key.bind_mobile), uc_page);
								return;
							}

							PageNavigator.gotoBindMobile(mContainer, mModel, mIfSetPassword, bindLabel, bindSmsLabel);
						} else {
							PageNavigator.gotoBindMobile(mContainer, mModel, mIfSetPassword, bindLabel, bindSmsLabel);
						}
					}
				}
		);
	}

	/**
	 * Only an exact "Y" in if_c_order picks create_order; null or any other value gives set_mp.
	 */
	private Road chooseRoad() {
		if ("Y".equals(mIfCOrder)) {
			return Road.create_order;
		} else {
			return Road.set_mp;
		}
	}

	/**
	 * The amounts are sent as read from the intent, while rebate_amount and mer_act_id are added
	 * only when non-empty.
	 */
	private void createOrder() {
		RequestParams params = new RequestParams();
		params.put("pay_amount", mPayAmount);
		params.put("order_amount", mOrderAmount);

		if(!TextUtils.isEmpty(mRebateAmount)){
			params.put("rebate_amount", mRebateAmount);
		}
		if(!TextUtils.isEmpty(mActID)) {
			params.put("mer_act_id", mActID);
		}

		PayRequester requester = new PayRequester(mContainer);
		requester.postWithHeaders("https://pay.example/YaMobi/addOrderByMobi", null, params, new QcoinBaseResponseHandler() {
			@Override
			public void onFailed(final String pc_error_code, String uc_error_code, String error_msg) {
				mErrorModel.errorSource = ErrorSource.PC;
				mErrorModel.pcErrorCode = pc_error_code;
				mErrorModel.errorMsg = error_msg;

				// mModel is null when the user already had a password, because startSetMP never
				// ran, so the code is 500.
				handleError(false, mModel == null || !mModel.isCreateOrder() ? 500 : 600);
			}

			@Override
			public void onNetWorkError(int pc_error_code, String error_msg) {
				mErrorModel.errorSource = ErrorSource.PC;
				mErrorModel.pcErrorCode = Integer.toString(pc_error_code);
				mErrorModel.errorMsg = error_msg;

				handleError(false, 1900);
			}

			@Override
			public void onSuccessed(JSONObject jobject) {
				try {
					// A missing trade_id leaves mTradeID null, but handleGood still runs and
					// broadcasts success with a null trade id.
					mTradeID = jobject.getString("trade_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				handleGood();
			}
		});
	}

	/**
	 * Exchanges the login info for an rd value, then opens the web page at the jump URL built from
	 * url and rd. Login errors are recorded as UC errors with code 1600.
	 */
	private void gotoBindPhone(LoginInfo loginInfo, final String title, final String url) {
		final UserConnection connection = new UserConnection(mContainer);
		connection.requestForUserRD(loginInfo, new UserConnection.LoginCallBack() {
			@Override
			public void onSucess(LoginInfo loginInfo) {
				mMainPage.hideLoading();

				PageNavigator.gotoWapPage(mContainer, mModel, mIfSetPassword, title,
						connection.getWapLoginJumpUrl(url, loginInfo.rd));
			}

			@Override
			public void onError(int ucErrorCode, String uc_error_msg) {
				mMainPage.hideLoading();

				String record = uc_error_msg;

				if (TextUtils.isEmpty(record)) {
					record = StringRes.get(StringRes.Key.user_login_error);
				}

				mErrorModel.errorSource = ErrorSource.UC;
				mErrorModel.ucErrorCode = Integer.toString(ucErrorCode);
				mErrorModel.errorMsg = record;

				handleError(false, 1600);
			}
		});
	}

	/**
	 * Every failure path ends here. The broadcast is sent before finishByStartTag so mContainer is
	 * still usable when it is sent.
	 */
	private void handleError(boolean isNeedToast,int errorCode) {
		if (isNeedToast) {
			if (!TextUtils.isEmpty(mErrorModel.errorMsg)) {
				ToastUtil2.show(mContainer, mErrorModel.errorMsg);
			}
		}

		handleErrorBroadcast(errorCode);

		RootActivity.finishByStartTag(mStartTag);
	}

	/**
	 * set_mp picks the set-password or bind-mobile error broadcast from mIfSetPassword;
	 * create_order sends the order error. If mRoad is null, nothing is sent.
	 */
	private void handleErrorBroadcast(int errorCode) {
		if(mRoad == Road.set_mp) {
			if (mIfSetPassword) {
				ResultBroadcaster.sendSetPwdError(mContainer, mErrorModel, errorCode, mCaller);
			} else {
				ResultBroadcaster.sendBindMobileError(mContainer, mErrorModel, errorCode, mCaller);
			}
		} else if(mRoad == Road.create_order){
			ResultBroadcaster.sendCreateOrderError(mContainer, mErrorModel, mCaller);
		}
	}

	private void handleGood() {
		handleGoodBroadcast();

		RootActivity.finishByStartTag(mStartTag);
	}

	private void handleGoodBroadcast() {
		Intent data = new Intent();
		if(mRoad == Road.create_order){
			// State 1100 together with the trade id tells mCaller the order was created.
			data.putExtra("create_order_state", 1100);
			data.putExtra("qcoin_trade_id", mTradeID);

			GoodBroadcaster.send(mContainer, data, mCaller);
		}
	}

	/**
	 * Asks the server whether any password type exists. yaphonepwd "Y" goes straight to
	 * createOrder; any other value, including a missing key, starts the set-password flow.
	 */
	private void ifHasMobilePwd(){
		RequestParams params = new RequestParams();
		params.put("pwdtype", "ALL");

		PayRequester requester = new PayRequester(mContainer);
		requester.postWithHeaders("https://pay.example/YaMobi/hasPasswd", null, params, new QcoinBaseResponseHandler() {
			@Override
			public void onFailed(final String pc_error_code, String uc_error_code, String error_msg) {
				mErrorModel.errorSource = ErrorSource.PC;
				mErrorModel.pcErrorCode = pc_error_code;
				mErrorModel.errorMsg = error_msg;

				// mModel is still null here because startSetMP has not run yet, so this evaluates
				// to 500.
				handleError(false, mModel == null || !mModel.isCreateOrder() ? 500 : 600);
			}

			@Override
			public void onNetWorkError(int pc_error_code, String error_msg) {
				mErrorModel.errorSource = ErrorSource.PC;
				mErrorModel.pcErrorCode = Integer.toString(pc_error_code);
				mErrorModel.errorMsg = error_msg;

				handleError(false, mModel == null || !mModel.isCreateOrder() ? 500 : 600);
			}

			@Override
			public void onSuccessed(JSONObject jobject) {
				String if_has_pwd = null;

				try {
					if_has_pwd = jobject.getString("yaphonepwd");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if("Y".equals(if_has_pwd)){
					createOrder();
				} else {
					//去设置密码
					registResultReceiver();
					startSetMP("Y");
				}
			}
		});
	}

	/**
	 * if_set_password defaults to true when the extra is absent; mIfSetPassword and mCaller are
	 * static, so this also changes them for other users of the class.
	 */
	private void initIntentParam() {
		mLoadingHint = mContainer.getIntent().getStringExtra("loading_hint");
		mIfReset = mContainer.getIntent().getStringExtra("if_reset");
		mIfSetPassword = mContainer.getIntent().getBooleanExtra("if_set_password", true);
		bindLabel = mContainer.getIntent().getStringExtra("bind_mobile_label");
		bindSmsLabel = mContainer.getIntent().getStringExtra("bind_mobile_sms_label");
		mCaller = mContainer.getIntent().getStringExtra("blank_caller");

		mIfCOrder = mContainer.getIntent().getStringExtra("if_c_order");
		mPayAmount = mContainer.getIntent().getStringExtra("create_pay_amount");
		mOrderAmount = mContainer.getIntent().getStringExtra("create_order_amount");
		mRebateAmount = mContainer.getIntent().getStringExtra("create_rebate_amount");
		mActID = mContainer.getIntent().getStringExtra("act_id");
	}

	/**
	 * The filter action is the package name directly followed by "blank_is_caller". Repeat calls
	 * are ignored while a receiver exists; a failed registration leaves mReceiver null, so a later
	 * unregister does nothing.
	 */
	private void registResultReceiver(){
		if(mReceiver == null) {
			try {
				IntentFilter filter = new IntentFilter(mContainer.getPackageName() + "blank_is_caller");
				mReceiver = new SetResultReceiver();
				mContainer.registerReceiver(mReceiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
				mReceiver = null;
			}
		}
	}

	/**
	 * With "Y" the model's caller is "blank_is_caller", the same string the receiver's action ends
	 * with; otherwise the real mCaller is used. mModel must be set before checkOnline or
	 * checkOnline4Bind runs, because their handlers read it.
	 */
	private void startSetMP(String ifCreateOrder) {
		if("Y".equals(ifCreateOrder)){
			mModel = new SetMPProcessModel(mIfReset, "blank_is_caller", mStartTag, ifCreateOrder);
		} else {
			mModel = new SetMPProcessModel(mIfReset, mCaller, mStartTag, ifCreateOrder);
		}

		if(mIfSetPassword) {
			checkOnline();
		} else {
			checkOnline4Bind();
		}
	}

	/**
	 * Called from the receiver itself and from onDestroy; the null check makes the second call
	 * harmless. mReceiver is cleared only when unregistering succeeds.
	 */
	private void unregistResultReceiver(){
		if(mReceiver != null){
			try {
				mContainer.unregisterReceiver(mReceiver);
				mReceiver = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private QcoinActivity mContainer;

	/**
	 * One ErrorModel serves the whole lifetime. Its fields are overwritten, not reset, so a value
	 * such as an older ucErrorCode can remain beside a new PC error.
	 */
	public BlankAct(QcoinActivity container){
		mContainer = container;
		mErrorModel = new ErrorModel();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, as Android requires for window features.
		mContainer.requestWindowFeature(Window.FEATURE_NO_TITLE);

		initIntentParam();

		mMainPage = new PayView(mContainer);
		mContainer.setContentView(mMainPage.getView());

		if (!TextUtils.isEmpty(mLoadingHint)) {
			mMainPage.showLoadingWithHint(mLoadingHint);
		} else {
			mMainPage.showDefaultLoading();
		}

		// Read before any request starts, since every finish and error path uses mStartTag.
		mStartTag = mContainer.getStartTag();
		LogUtil.d(TAG, "onCreate StartTag : " + mStartTag);

		mRoad = chooseRoad();
		if(mRoad == Road.set_mp) {
			startSetMP("N");
		} else if(mRoad == Road.create_order) {
			ifHasMobilePwd();
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters here so a pending set-password receiver does not outlive the activity.
		unregistResultReceiver();
		if (mMainPage != null) {
			mMainPage.release();
		}
	}

	@Override
	public void onFinish() {
		if(mMainPage != null) {
			mMainPage.release();
		}
		// Hides the loading view if it is still up after the page is released.
		if(mMainPage != null && mMainPage.isLoadingShowing()){
			mMainPage.hideLoading();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press counts, not held repeats. During loading it cancels all
		// requests and reports a user cancel: PC code 1300 with broadcast code 1500.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(mMainPage != null && mMainPage.isLoadingShowing()){
				mMainPage.hideLoading();
				RequestManager.cancelAll(mContainer);
				mErrorModel.errorSource = ErrorSource.PC;
				mErrorModel.pcErrorCode = Integer.toString(1300);
				mErrorModel.errorMsg = StringRes.get(StringRes.Key.user_cancel_loading);
				handleError(false, 1500);
			} else if(mMainPage != null && mMainPage.isDialogShowing()){
				mMainPage.dismissDialog();
			}
			// Back is consumed in every case, so the default handling never closes the activity;
			// other keys return false and go to the container.
			return true;
		}

		return false;
	}
	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

}
