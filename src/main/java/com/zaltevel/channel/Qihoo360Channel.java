/*
 * Connects the game SDK's channel lifecycle to the 360 game center SDK (Matrix). onCreate starts
 * Matrix with the host activity and must run before any other call, because every flow opens
 * ContainerActivity through Matrix using mContext. register and login open the 360 login screens,
 * and both send their JSON replies to handleLoginResult. That method keeps the access token, which
 * doPay later puts into the payment bundle. doPay first creates a server order through runAsync,
 * then opens 360 payment, and payCallback maps the reply to success or failure; doExit and
 * showFloatButton open other Matrix functions the same way.
 */
package com.zaltevel.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zaltevel.common.CommonUtil;
import com.zaltevel.common.DebugSwitch;
import com.zaltevel.common.SdkLog;
import com.zaltevel.common.SdkState;
import com.zaltevel.listener.PayOrderListener;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTGameInfo;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.stats.PayOrderRequester;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Qihoo360Channel extends BaseChannel {
    /**
     * 当前用户的Token
     */
    private String accessToken = null;
    /**
     * 渠道ID（默认为360，可由extendKey覆盖）
     */
    private String channelId = "360";

    /**
     * 初始化
     */
    @Override
    public void onCreate(Context context) {
        super.onCreate(context);
        // An empty or missing extendKey keeps the default "360"; any other value replaces it, and
        // getExtendKey returns whichever was chosen.
        if (!CommonUtil.isEmpty(sdkInfo.extendKey))
            channelId = sdkInfo.extendKey;
        // The cast requires the context given to onCreate to be an Activity; any other Context
        // throws ClassCastException here.
        Matrix.init((Activity) mContext);
    }

    /**
     * 生命周期-暂停
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * 生命周期-恢复
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 生命周期-停止
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 生命周期-销毁
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 生命周期-重启
     */
    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * 生命周期-返回结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 渠道ID
     */
    @Override
    public String getExtendKey() {
        return channelId;
    }

    /**
     * 渠道SDK版本号
     */
    @Override
    public String getChannelSDKVersion() {
        return "1.1.8";
    }

    /**
     * 注册、登录回调
     */
    private IDispatcherCallback registerCallback = new IDispatcherCallback() {
        // Registration/login and account switching both end in handleLoginResult, so both flows
        // store the token and report outcomes in the same way; only the debug log text differs.
        @Override
        public void onFinished(String data) {
            SdkLog.debug("360注册、登录回调, data=" + data);
            handleLoginResult(data);
        }
    };

    /**
     * 切换账号回调
     */
    private IDispatcherCallback switchAccountCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            SdkLog.debug("360切换账号回调, data=" + data);
            handleLoginResult(data);
        }
    };

    /**
     * 处理登录回调
     */
    private void handleLoginResult(String data) {
        // Every reply ends in exactly one report: a login request on errno 0, or onLoginFailed
        // with a cancel, fail or parse error.
        try {
            JSONObject responseJsonObject = new JSONObject(data);
            // A reply without an integer errno throws JSONException, so it is reported as a parse
            // error rather than a login failure.
            int errorCode = responseJsonObject.getInt("errno");
            switch (errorCode) {
                case 0:  // 登录成功
                    // A missing data object or access_token also goes to the JSONException branch.
                    // The token is stored before the server login request, so doPay can read it
                    // afterwards.
                    accessToken = responseJsonObject.getJSONObject("data").getString("access_token");
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("token", accessToken);
                    sendLoginRequest(map, null, true);
                    break;
                case -1: // 取消
                    onLoginFailed(HTError.getLoginCancelError());
                    break;
                default: // 失败
                    onLoginFailed(HTError.getLoginFailError());
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            onLoginFailed(HTError.getParsError());
        }
    }

    /**
     * 登录
     */
    @Override
    public void register(Map<String, String> customParsMap) {
        super.register(customParsMap);
        Bundle bundle = new Bundle();
        // The orientation flag is true only when the game declares Landscape; every 360 launch in
        // this class computes it the same way from SdkState's gameInfo.
        bundle.putBoolean("screen_orientation",
                SdkState.getInstance().gameInfo.direction == HTGameInfo.HTDirection.Landscape);
        bundle.putInt("function_code", 257);    // 257=注册登录
        Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(mContext, intent, registerCallback);
    }

    // 切换账号
    @Override
    public void login(Map<String, String> customParsMap) {
        super.login(customParsMap);
        // The session is reset before the switch screen opens, so whatever resetSession clears is
        // gone whether the switch succeeds, fails or is cancelled.
        resetSession(null);
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation",
                SdkState.getInstance().gameInfo.direction == HTGameInfo.HTDirection.Landscape);
        bundle.putBoolean("login_bg_transparent", false);
        bundle.putString("response_type", "code");
        bundle.putInt("function_code", 258); // 258=切换账号
        Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(mContext, intent, switchAccountCallback);
    }

    /**
     * 支付
     */
    @Override
    public void doPay(HTPayInfo payInfo) {
        super.doPay(payInfo);
        // In debug mode the product is rewritten to one unit at price 1. For example, a 6.0 x 2
        // selection shows 12.0 in the toast but charges 1. This changes the shared productInfo, so
        // both amounts below also see 1.
        if (DebugSwitch.debugEnabled) {
            CommonUtil.showToast("当前为Debug模式，选择金额为" + productInfo.price *
                    productInfo.count + "元，实际充值金额为1元。");
            productInfo.price = 1f;
            productInfo.count = 1;
        }
        final Map<String, String> parsMap = new HashMap<String, String>();
        // A null serverId is sent as an empty string; the other values, including a null userId or
        // serverName, go in unchanged.
        parsMap.put("psid", serverId == null ? "" : serverId);
        parsMap.put("uid", userInfo.userId);
        // The amount is price times count as a float string, e.g. 6.0 x 2 gives "12.0", while the
        // 360 bundle below sends the same total in fen.
        parsMap.put("amount", productInfo.price * productInfo.count + "");
        parsMap.put("extinfo", payInfo.cpExtendInfo);
        parsMap.put("psname", serverName);
        parsMap.put("rolename", roleName);
        parsMap.put("level", roleLevel + "");
        parsMap.put("roleid", roleId);
        // The order request runs through runAsync, and the 360 payment screen opens only from
        // onOrderCreated, so payment never starts without an order number.
        runAsync(new Runnable() {
            @Override
            public void run() {
                new PayOrderRequester().requestOrder(parsMap, new PayOrderListener() {
                    @Override
                    public void onError(HTError error) {
                        // On failure the pending order fields are cleared, so an earlier order is
                        // not left looking active; the server message is shown only if it is
                        // non-empty.
                        pendingOrderNumber = null;
                        pendingServerId = null;
                        pendingCustomData = null;
                        if (error != null && !CommonUtil.isEmpty(error.message))
                            CommonUtil.showToast(error.message);
                    }

                    @Override
                    public void onOrderCreated(final String orderNumber, final String customServerId, final JSONObject customData) {
                        // The pending fields are set before payment opens, so they already hold
                        // this order when payCallback reports the result.
                        pendingOrderNumber = orderNumber;
                        pendingServerId = customServerId;
                        pendingCustomData = customData;
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("screen_orientation",
                                SdkState.getInstance().gameInfo.direction == HTGameInfo.HTDirection.Landscape);
                        // accessToken stays null until a login reply with errno 0 arrives, so
                        // paying before a successful login passes a null token.
                        bundle.putString("access_token", accessToken);
                        bundle.putString("qihoo_user_id", userInfo.platformUserId);
                        // Yuan to fen, rounded to the nearest fen: price 6.0 and count 2 give
                        // 12.0 * 100 = 1200, and a float product just under a whole number keeps
                        // that fen.
                        bundle.putString("amount", Math.round(productInfo.price * productInfo.count * 100) + "");        // 以分为单位
                        bundle.putString("rate", productInfo.rate + "");
                        bundle.putString("product_name", productInfo.name);
                        bundle.putString("product_id", productInfo.productId);
                        bundle.putString("notify_uri", productInfo.callbackUrl);
                        bundle.putString("app_name", SdkState.getInstance().gameInfo.name);
                        bundle.putString("app_user_name", userExtras != null ? userExtras.get("name") : "");
                        bundle.putString("app_user_id", userInfo.platformUserId);
                        bundle.putString("app_ext_1", customServerId);
                        bundle.putString("app_ext_2", null);
                        bundle.putString("app_order_id", orderNumber);
                        Intent intent = new Intent(mContext, ContainerActivity.class);
                        intent.putExtras(bundle);
                        // function_code and login_bg_transparent are added directly to the intent
                        // after putExtras, next to the bundle's keys.
                        intent.putExtra("function_code", 1025);// 1025=支付
                        intent.putExtra("login_bg_transparent", false);
                        Matrix.invokeActivity(mContext, intent, payCallback);
                    }
                });
            }
        });
    }

    /**
     * 支付回调
     */
    protected IDispatcherCallback payCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            SdkLog.debug("360支付回调, data=" + data);
            final HTPayResult result = new HTPayResult();
            try {
                JSONObject jsonRes = new JSONObject(data);
                // 360 error_code values map to result codes: 0 to 20, 1 to 21, -1 to 22, and -2 to
                // 23, with the message taken from error_msg in the last case.
                switch (jsonRes.getInt("error_code")) {
                    case 0:  /**用户支付成功*/
                        result.code = String.valueOf(20);
                        result.message = "支付成功";
                        break;
                    case 1:/**用户支付失败*/
                        result.code = String.valueOf(21);
                        result.message = "支付失败";
                        break;
                    case -1: /**支付取消*/
                        result.code = String.valueOf(22);
                        result.message = "支付取消";
                        break;
                    case -2:
                        result.code = String.valueOf(23);
                        result.message = jsonRes.getString("error_msg");
                        break;
                }
                // Only code 20 calls onPaySuccess; every other mapped code becomes an HTError
                // carrying that code and message.
                if (Integer.parseInt(result.code) == 20)
                    onPaySuccess(result);
                else
                    onPayFailed(new HTError(result.code, result.message));
            } catch (JSONException ex) {
                // Malformed JSON, a missing error_code, or -2 without error_msg all end here as a
                // parse error.
                ex.printStackTrace();
                onPayFailed(HTError.getParsError());
            }
        }
    };

    // 退出游戏
    @Override
    public void doExit() {
        super.doExit();
        Bundle bundle = new Bundle();
        bundle.putBoolean("screen_orientation",
                SdkState.getInstance().gameInfo.direction == HTGameInfo.HTDirection.Landscape);
        bundle.putInt("function_code", 2050);
        Intent intent = new Intent(mContext, ContainerActivity.class);
        intent.putExtras(bundle);
        Matrix.invokeActivity(mContext, intent, exitCallback);
    }

    /**
     * 退出回调
     */
    private IDispatcherCallback exitCallback = new IDispatcherCallback() {
        @Override
        public void onFinished(String data) {
            SdkLog.debug("360退出回调, data=" + data);
            try {
                JSONObject jObject = new JSONObject(data);
                // A missing which field reads as -1, so it falls to the default branch.
                int which = jObject.optInt("which", -1);
                switch (which) {
                    // Only which equal to 0 leaves the game running; any other value, including a
                    // missing field, confirms exit. A JSON parse failure only prints the stack
                    // trace, so exit is not confirmed then.
                    case 0:
                        break;
                    default:
                        onExitConfirmed();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 显示悬浮按钮
     */
    @Override
    protected void showFloatButton(boolean isShow) {
        // The request goes through runAsync and uses Matrix.execute rather than invokeActivity;
        // the callback only logs the reply.
        runAsync(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putBoolean("screen_orientation",
                        SdkState.getInstance().gameInfo.direction == HTGameInfo.HTDirection.Landscape);
                bundle.putInt("function_code", 2053);
                Intent intent = new Intent(mContext, ContainerActivity.class);
                intent.putExtras(bundle);
                Matrix.execute(mContext, intent, new IDispatcherCallback() {
                    @Override
                    public void onFinished(String data) {
                        SdkLog.debug("360悬浮按钮显示完成，data=" + data);
                    }
                });
            }
        });
    }

    /**
     * 角色登录
     */
    @Override
    public void onEnterGame(Map<String, String> customParsMap) {
        super.onEnterGame(customParsMap);
        // The 360 float button is requested only when a role enters the game, after the base class
        // has handled the role data.
        showFloatButton(true);
    }

    /**
     * 角色升级
     */
    @Override
    public void onGameLevelChanged(int newLevel) {
        super.onGameLevelChanged(newLevel);
    }

}
