/*
 * Runs one Qiku login as a chain of asynchronous steps. The account login yields a Qiku token plus
 * a qid and access token. Basic user info is fetched next, then a Qihoo qt, then the app access
 * token. Each step starts the next from its own callback, and any failure ends the chain through
 * notifyError. Every outcome reaches the LoginCallback through handler.post, so callbacks run on
 * the handler's thread. AccountInfo is cleared when the account result arrives and filled with qt,
 * qid, t and q before the final request.
 */
package com.qihoo.gamecenter.sdk.login.plugin.coolcloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.coolcloud.uac.android.api.ErrInfo;
import com.coolcloud.uac.android.api.OnResultListener;
import com.coolcloud.uac.android.api.qiku.QikuAccount;
import com.coolcloud.uac.android.api.support.UserInfo;
import com.coolcloud.uac.android.common.util.KVUtils;
import com.qihoo.gamecenter.sdk.login.plugin.request.AccessTokenCallback;
import com.qihoo.gamecenter.sdk.login.plugin.request.AccessTokenRequest;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.login.plugin.util.LogUtil;

import org.json.JSONObject;

public class CoolCloudLogin {
	private static final String TAG = CoolCloudLogin.class.getSimpleName();

	private Handler handler = null;
	private LoginCallback callback = null;

	/**
	 * All four methods are called through the handler passed to the constructor, never directly
	 * from the account library's threads.
	 */
	public interface LoginCallback {
		void onLoginSuccess(int errno, String errMsg,
				String qid, String token, String qikuToken, Bundle qikuUser,
		        QikuTokenInfo qikuTokenInfo);

		void onLoginError(int errno, String errMsg);

		void onLoginClick();

		void onLoginCancel();
	}

	private QikuAccount account = null;
	private UserInfo userInfo = null;
	
	/**
	 * The handler must be non-null whenever callback is, because every notify method posts to it.
	 */
	public CoolCloudLogin(QikuAccount account, UserInfo userInfo, Handler handler, LoginCallback callback) {
		this.account = account;
		this.userInfo = userInfo;
		this.handler = handler;
		this.callback = callback;
	}

	/**
	 * Maps the intent extras to account login options. For example, screen_orientation true (the
	 * default) becomes screenOrientation 0 and false becomes 1. function_code 258 selects
	 * loginType "new"; anything else, including a missing code read as 0, selects "system". The
	 * other options are fixed.
	 */
	private Bundle convertLoginParams(Context context, Intent intent) {
		LogUtil.debug(TAG, "convertLoginParams : ", intent);
		int functionCode = intent.getIntExtra("function_code", 0);
		boolean orientationExtra = intent.getBooleanExtra("screen_orientation", true);

		Bundle bundle = new Bundle();

		bundle.putInt("screenOrientation", orientationExtra ? 0 : 1);
		bundle.putString("loginType", functionCode == 258 ? "new" : "system");
		bundle.putString("from", "360phonegame");
		bundle.putString("responseType", "360token");
		bundle.putBoolean("sso", false);
		bundle.putString("scope", "get_basic_userinfo");

		LogUtil.debug(TAG, "convertLoginParams ret: ", bundle);

		return bundle;
	}

	/**
	 * With no callback the error is dropped silently; otherwise it is posted, so it never runs
	 * inline.
	 */
	private void notifyError(final int errno, final String errMsg) {
        if (this.callback == null) {
            return;
        }
        this.handler.post(new Runnable() {
            public void run() {
                CoolCloudLogin.this.callback.onLoginError(errno, errMsg);
            }
        });
    }

    /**
     * isValid checks only openId and accessToken; the expiry time and refresh token are stored but
     * never examined here.
     */
    public static class QikuTokenInfo {
        public String openId;
        public long expireTimeMillis;
        public String accessToken;
        public String refreshToken;

        public boolean isValid() {
            if (TextUtils.isEmpty(this.openId)) {
                return false;
            }
            if (TextUtils.isEmpty(this.accessToken)) {
                return false;
            }
            return true;
        }

        /**
         * Prints only openId and the expiry, so the debug logs that include this object leave out
         * both tokens.
         */
        public String toString() {
            return "openid = " + this.openId + " expire = "
                         + this.expireTimeMillis + " ";
        }
    }

	/**
	 * The final success report; it is reached only from fetchAppAccessToken after a non-empty app
	 * access token has been parsed.
	 */
	private void notifyCoolCloudLogin(final int errno, final String errMsg,
	                                  final String qid, final String token, final String qihooToken, final Bundle qikuUser,
	                                  final QikuTokenInfo qikuTokenInfo) {
		LogUtil.debug(TAG, "notifyCoolCloudLogin,", " errno: ", errno, " errMsg: ", errMsg, " qid: ", qid,
		          " qikuUser: ", qikuUser, "qikuTokenInfo: ", qikuTokenInfo);

		if (this.callback == null) {
			return;
		}
		this.handler.post(new Runnable() {
			public void run() {
				CoolCloudLogin.this.callback.onLoginSuccess(errno, errMsg, qid, token, qihooToken, qikuUser, qikuTokenInfo);
			}
		});
	}

	/**
	 * AccountInfo is cleared before anything else, so from here on no value from an earlier login
	 * remains, whichever path follows.
	 */
	private void onCoolCloudLoginResult(final Context context, Bundle result) {
		LogUtil.debug(TAG, "onCoolCloudLoginResult: ", result == null ? null : result.keySet());

		try {
		    
		    AccountInfo.clear();
			
		    final QikuTokenInfo qikuTokenInfo = new QikuTokenInfo();
		    qikuTokenInfo.openId = KVUtils.get(result, "openId");
		    // A missing expiry defaults to 0.
		    qikuTokenInfo.expireTimeMillis = KVUtils.getLong(result, "expireTimeMillis", 0L);
		    qikuTokenInfo.accessToken = KVUtils.get(result, "accessToken");
		    qikuTokenInfo.refreshToken = KVUtils.get(result, "refreshToken");
		    
			final String qid = KVUtils.get(result, "tuid");
			final String accessToken = KVUtils.get(result, "taccesstoken");
			// Only tuid and taccesstoken are required at this stage. A missing Qiku openId or
			// accessToken is passed on and rejected later by the success callback's validity
			// check.
			if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(qid)) {
				notifyError(-9, "get qihoo token qid failed!");
				return;
			}

			Bundle bd = new Bundle();
			KVUtils.put(bd, "appId", "YOUR_QIKU_APP_ID");
			KVUtils.put(bd, "openId", qikuTokenInfo.openId);
			KVUtils.put(bd, "accessToken", qikuTokenInfo.accessToken);

			// The done flag makes only the first of onResult or onError act, so the chain
			// continues or fails exactly once per lookup.
			userInfo.getBasicUserInfo(bd, new UserInfo.OnUserInfoListener() {
                boolean done = false;
				public void onResult(Bundle qikuUser) {
                    LogUtil.debug(TAG, "get userinfo onResult entry! ", this.done);
                    if (this.done) {
                        LogUtil.debug(TAG, "get userinfo callbakc executed, return!");
                        return;
                    }
                    this.done = true;

					CoolCloudLogin.this.fetchQihooToken(context, accessToken, qid, qikuUser, qikuTokenInfo);
				}

				public void onError(ErrInfo errInfo) {
                    LogUtil.debug(TAG, "get userinfo onError entry! ", this.done);
                    if (this.done) {
                        LogUtil.debug(TAG, "get userinfo callbakc executed, return!");
                        return;
                    }
                    this.done = true;
					LogUtil.debug(TAG, "get qiku user info error: ", errInfo);
					// When ErrInfo is present, its code and message are passed on; a null ErrInfo
					// becomes -9.
					if (errInfo != null) {
						LogUtil.debug(TAG, "get qiku user info error: [", errInfo.getError(), "] ", errInfo.getMessage());
						CoolCloudLogin.this.notifyError(errInfo.getError(), errInfo.getMessage());
						return;
					}
					CoolCloudLogin.this.notifyError(-9, "get qiku user info error");
				}
			});
		} catch (Throwable e) {
			e.printStackTrace();
			notifyError(-9, "call coolcloud get qihoo token failed!");
		}
	}

	/**
	 * On success, result.qt is forwarded as the Qihoo token along with the full result; on
	 * failure, the requester's own errno is reported, with "get qt error " prepended to its
	 * message.
	 */
	private void fetchQihooToken(final Context context, final String accessToken,
	                             final String qid, final Bundle qikuUser, final QikuTokenInfo qikuTokenInfo) {
		QihooTokenRequester.request(context, accessToken, qid, new QihooTokenRequester.QihooTokenCallback() {
			public void onResult(QihooTokenRequester.QihooTokenResult result) {
				if (result.isSuccess()) {
					CoolCloudLogin.this.fetchAppAccessToken(context, qid, result.qt, qikuUser, result, qikuTokenInfo);
					return;
				}

				CoolCloudLogin.this.notifyError(result.errno, "get qt error " + result.errmsg);
			}
		});
	}

	private void fetchAppAccessToken(final Context context, final String qid,
	                                 final String qihooToken, final Bundle qikuUser, QihooTokenRequester.QihooTokenResult result, final QikuTokenInfo qikuTokenInfo) {

		LogUtil.debug(TAG, "get qihoo qt, qid: ", qid);

		// These values are written before the access-token request is created and sent.
		AccountInfo.setQt(qihooToken);
		AccountInfo.setQid(context, qid);
		AccountInfo.setT(result.t);
		AccountInfo.setQ(result.q);

		new AccessTokenRequest(context, null, null).request(new AccessTokenCallback() {
			public void onResult(String response, Context ctx) {
				LogUtil.debug(TAG, "get accesstoken callback, empty: ", TextUtils.isEmpty(response));

				// The response is expected to be JSON such as {"content":{"access_token":"xyz"}},
				// which reports "xyz". An empty response, non-JSON text, a missing content object,
				// or an empty access_token all end in -9.
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject json = new JSONObject(response);
						JSONObject contentObj = json.getJSONObject("content");
						String returnAT = contentObj.optString("access_token", "");
						if (!TextUtils.isEmpty(returnAT)) {
							CoolCloudLogin.this.notifyCoolCloudLogin(0, "ok", qid, returnAT, qihooToken, qikuUser, qikuTokenInfo);
							return;
						}
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
				CoolCloudLogin.this.notifyError(-9, "get app accesstoken error!");
			}
		});
	}

	private void notifyLoginCancel() {
        LogUtil.debug(TAG, "notifyCoolCloudLoginCancel entry!");
        if (this.callback == null) {
            return;
        }
        this.handler.post(new Runnable() {
            public void run() {
                CoolCloudLogin.this.callback.onLoginCancel();
            }
        });
    }

    private void notify360LoginClick() {
        LogUtil.debug(TAG, "on360LoginClickInQikuUI entry!");
        if (this.callback == null) {
            return;
        }
        this.handler.post(new Runnable() {
            public void run() {
                CoolCloudLogin.this.callback.onLoginClick();
            }
        });
    }

    /**
     * The account library's listener gets its own Handler bound to the calling thread. The done
     * flag makes only the first of onResult, onError or onCancel take effect, and later calls are
     * logged and ignored. If building the options or starting the login throws, the error is
     * reported as -9.
     */
    public void login(final Activity activity, Intent intent) {
        try {
            Bundle params = convertLoginParams(activity, intent);
            account.login(activity, params, new Handler(), new OnResultListener() {
                boolean done = false;

                public void onResult(Bundle result) {
                    LogUtil.debug(TAG, "onResult entry! ", this.done);
                    if (this.done) {
                        LogUtil.debug(TAG, "callback executed, return!");
                        return;
                    }
                    this.done = true;
                    CoolCloudLogin.this.onCoolCloudLoginResult(activity, result);
                }

                public void onError(ErrInfo errInfo) {
                    LogUtil.debug(TAG, "onError entry! ", this.done);
                    if (this.done) {
                        LogUtil.debug(TAG, "callback executed, return!");
                        return;
                    }
                    this.done = true;
                    if (errInfo != null) {
                        LogUtil.debug(TAG, "coolcloud login error: [",
                            errInfo.getError(), "] ",
                            errInfo.getMessage());
                        // 10001: the user chose the 360 account login in the Qiku UI
                        if (10001 == errInfo.getError()) {
                            CoolCloudLogin.this.notify360LoginClick();
                            return;
                        }
                        CoolCloudLogin.this.notifyError(errInfo.getError(), errInfo.getMessage());
                        return;
                    }
                    // Reached only when the library reports an error without an ErrInfo.
                    CoolCloudLogin.this.notifyError(-9, "coolcloud login error!");
                }

                public void onCancel() {
                    LogUtil.debug(TAG, "onCancel entry! ", this.done);
                    if (this.done) {
                        LogUtil.debug(TAG, "callback executed, return!");
                        return;
                    }
                    this.done = true;
                    LogUtil.debug(CoolCloudLogin.TAG, "coolcloud login onCancel!");
                    CoolCloudLogin.this.notifyLoginCancel();
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
            notifyError(-9, "call cool cloud login failed!");
        }
    }
}
