/*
 * Runs an Alipay payment in two stages. pay sends the order request, and when the server returns
 * pay data, runAliPayTask hands that data to the Alipay PayTask on a worker thread. The worker
 * reports back through handler, which runs on the looper of the thread that created this helper.
 * Message 1 signals progress after one second, and message 2 carries the raw Alipay result string,
 * which is parsed into a PayCallbacks.PayStatus for the caller. orderId comes from the order
 * response and is reported with success or ongoing results; isPaying blocks a second PayTask while
 * one is running.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.sdk.common.res.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.stat.EventParams;
import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.pay.PayCallbacks;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;
import com.qihoo.stat.QHStatDo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlipayHelper {

    private Activity activity;
    private PayCallbacks.PayCallback callback;
    boolean isPaying = false;
    String orderId = null;
    String payData;
    /**
     * Messages reported to the callback for Alipay statuses; only the 9000 and 8000 entries are
     * read below.
     */
    private static final Map RESULT_MESSAGES = new HashMap();

    static {
        RESULT_MESSAGES.put("9000", "支付成功");
        RESULT_MESSAGES.put("8000", "支付结果确认中");
        RESULT_MESSAGES.put("4000", "系统异常");
        RESULT_MESSAGES.put("4001", "数据格式不正确");
        RESULT_MESSAGES.put("6001", "用户中途取消支付操作");
    }

    private Handler handler =
      new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

            // Sent by the worker one second after it starts, so the caller can show a progress
            // state.
            case 1:
                AlipayHelper.this.callback.onProgress(true, "");
                break;
            case 2:
                // isPaying is cleared here, on the handler's thread, so runAliPayTask can start a
                // new payment once this result is handled.
                AlipayHelper.this.isPaying = false;
                // the result ends the wait: a progress message still queued must not follow it
                removeMessages(1);
                String result = (String) msg.obj;
                // An empty or null result from PayTask is reported as FAILURE without any parsing.
                if (TextUtils.isEmpty(result)) {
                    QHStatDo.event("360sdk_alipay_fail", EventParams.ofMessage("orderId:" + AlipayHelper.this.orderId));
                    if (AlipayHelper.this.callback != null) {
                        AlipayHelper.this.callback.onResult(PayCallbacks.PayStatus.FAILURE, "", ErrorMessages.getString(ErrorMessages.ErrorMessageKey.retry_for_recharge_order));
                    }
                    return;
                }
                // The parse expects a segment like resultStatus={9000}; there indexFrom points
                // just past the brace and indexTo at the following "};", which gives "9000". If
                // the marker is missing, statusCode keeps the marker text itself, matches no code
                // below and ends in the failure branch.
                String statusCode = "resultStatus={";

                int strIndex = result.indexOf(statusCode);
                if (strIndex > -1) {
                    int indexFrom = strIndex + statusCode.length();
                    int indexTo = result.indexOf("};", indexFrom);
                    statusCode = result.substring(indexFrom, indexTo); // 9000代表支付成功
                    PayLog.debug("QiHooPayAlipay",
                      new Object[] { "支付宝支付接口通知statusCode:" + statusCode });
                }
                String tradeNo = null;

                // The trade number is pulled from the result only for logging.
                strIndex = result.indexOf("out_trade_no=\"");
                if (strIndex > -1) {
                    int indexFrom = strIndex + "out_trade_no=\"".length();
                    int indexTo = result.indexOf("\"", indexFrom);
                    tradeNo = result.substring(indexFrom, indexTo);
                }

                PayLog.debug("QiHooPayAlipay", new Object[] { "tradeNo = ",
                  TextUtils.isEmpty(tradeNo) ? "" : tradeNo });

                // Status 9000 counts as success only when the result also holds success="true",
                // compared ignoring case. The marker text is the default value, so a missing field
                // never equals true; such a result is not confirmed and is reported as ONGOING.
                if (statusCode.equals("9000")) {
                    String success = "success=\"";
                    int successIndex = result.indexOf(success);
                    if (successIndex > -1) {
                        int indexFrom = successIndex + success.length();
                        int indexTo = result.indexOf("\"", indexFrom);
                        success = result.substring(indexFrom, indexTo);
                    }
                    PayLog.debug("QiHooPayAlipay",
                      new Object[] { "success = ", success });
                    if (success.equalsIgnoreCase("true")) {
                        // 支付成功
                        QHStatDo.event("360sdk_alipay_success", EventParams.ofActivity(AlipayHelper.this.activity));
                        if (AlipayHelper.this.callback != null){
                            AlipayHelper.this.callback.onResult(PayCallbacks.PayStatus.SUCCESS, AlipayHelper.this.orderId, (String)AlipayHelper.RESULT_MESSAGES.get("9000"));
                        }

                    } else if (AlipayHelper.this.callback != null) {
                        AlipayHelper.this.callback.onResult(PayCallbacks.PayStatus.ONGOING, AlipayHelper.this.orderId, (String)AlipayHelper.RESULT_MESSAGES.get("8000"));
                    }
                } else if (statusCode.equals("8000")){
                    // Status 8000 is reported as ONGOING with the order id, neither success nor
                    // failure.
                    if (AlipayHelper.this.callback != null){
                            AlipayHelper.this.callback.onResult(PayCallbacks.PayStatus.ONGOING, AlipayHelper.this.orderId, (String)AlipayHelper.RESULT_MESSAGES.get("8000"));
                    }
                } else {
                    // Any other status, including a marker that was not found, is reported as
                    // FAILURE with an empty order id.
                    QHStatDo.event("360sdk_alipay_fail",EventParams.ofMessage("orderId:" + AlipayHelper.this.orderId));
                    if (AlipayHelper.this.callback != null) {
                        AlipayHelper.this.callback.onResult(PayCallbacks.PayStatus.FAILURE, "", ErrorMessages.getString(ErrorMessages.ErrorMessageKey.retry_for_recharge_order));
                    }
                }
            }
        }
      };

    /**
     * Stores activity and callback for later use by the handler, then sends the order request with
     * params. Every outcome reaches payCallback, either directly from the HTTP callback or later
     * through handler.
     */
    public void pay(Activity activity, String params,
      PayCallbacks.PayCallback payCallback) {
        this.activity = activity;
        this.callback = payCallback;
        new OrderRequestTask(this.activity, new HttpCallback() {
            @Override
            public void onResult(int errorCode, String errorMsg, JSONObject data) {
                // A nonzero errorCode means the request itself failed; it is reported as LOCERROR
                // with the request's message.
                if (errorCode != 0) {
                    AlipayHelper.this.callback.onResult(PayCallbacks.PayStatus.LOCERROR, "", errorMsg);
                    QHStatDo.event("360sdk_alipay_fail", EventParams.ofMessage(errorMsg));
                    return;
                }
                // errno starts at Integer.MAX_VALUE, so when data is null it stays nonzero. The
                // failure branch then reports ORDER_FAILURE with an empty error.
                int errno = Integer.MAX_VALUE;
                String error = "";
                if (data != null) {
                    errno = data.optInt("error_code");
                    error = data.optString("error");
                    PayLog.debug("QiHooPayAlipay",
                        new Object[] { "下单请求结果：" + data.toString() });
                }

                // With error_code 0 there are three outcomes. A code of success plus non-empty
                // paydata launches Alipay. Otherwise a non-empty order_id alone counts as SUCCESS
                // without calling Alipay, and anything else is ORDER_FAILURE.
                if (errno == 0) {
                    String code = data.optString("code");
                    String paydata = data.optString("paydata");
                    AlipayHelper.this.orderId = data.optString("order_id");

                    if (("success".equals(code)) && (!TextUtils.isEmpty(paydata)))
                    {
                        PayLog.debug("QiHooPayAlipay", new Object[] { "下单成功：准备调用支付宝" });
                        AlipayHelper.this.payData = paydata;
                        AlipayHelper.this.runAliPayTask(paydata);
                    } else if (!TextUtils.isEmpty(AlipayHelper.this.orderId))
                    {
                        PayLog.debug("QiHooPayAlipay", new Object[] { "下单成功：不必调用支付宝" });
                        AlipayHelper.this.callback.onResult(PayCallbacks.PayStatus.SUCCESS, AlipayHelper.this.orderId, "");
                    } else {
                        PayLog.debug("QiHooPayAlipay", new Object[] { "下单失败：errCode=0,但其他数据异常" });
                        QHStatDo.event("360sdk_alipay_fail",EventParams.ofMessage(errno +":"+error));
                        AlipayHelper.this.callback.onResult(PayCallbacks.PayStatus.ORDER_FAILURE, "", ErrorMessages.getString(ErrorMessages.ErrorMessageKey.order_num_achieve_fail));
                    }

                }
                else {
                    PayLog.debug("QiHooPayAlipay", new Object[] { "下单失败" });
                    QHStatDo.event("360sdk_alipay_fail", EventParams.ofMessage(errno +":"+error));
                    // Server error codes are sorted into four results. Two codes give
                    // ORDER_FAILURE with the server's message, two give TOKEN_INVALID and four
                    // give QT_INVALID. All others give ORDER_FAILURE with the error field.
                    if (errno == 400 || errno == 4009909) {
                        AlipayHelper.this.callback.onResult(PayCallbacks.PayStatus.ORDER_FAILURE, "", data.optString("error"));
                    }else if (errno == 4010201 || errno == 4010202){
                        AlipayHelper.this.callback.onResult(PayCallbacks.PayStatus.TOKEN_INVALID, "", "登录已失效,请重新登录");
                    }else if (errno == 4009911 || errno == 4009912 || errno == 4009914 || errno == 4009913){
                        AlipayHelper.this.callback.onResult(PayCallbacks.PayStatus.QT_INVALID, "", "登录已失效,请重新登录");
                    }else{
                        AlipayHelper.this.callback.onResult(PayCallbacks.PayStatus.ORDER_FAILURE, "", error);
                    }

                }

            }
        }).execute(new String[] { params });
    }

    public void runAliPayTask(final String payInfo) {
        // The call is ignored while a payment is running. isPaying is set before the thread starts
        // and cleared only when message 2 is handled.
        if (this.isPaying) {
            return;
        }

        PayLog.debug("QiHooPayAlipay",
          new Object[] { "支付宝支付接口支付接口调用runAliPayTask" });
        this.isPaying = true;
        new Thread() {
            @Override
            public void run() {
                // The progress message is queued first so progress appears after one second.
                // PayTask.pay then blocks this worker until the Alipay flow returns its result
                // string, which is why it runs here and not on the handler's thread.
                AlipayHelper.this.handler.sendEmptyMessageDelayed(1, 1000L);
                PayTask alipay = new PayTask(AlipayHelper.this.activity);
                String result = alipay.pay(payInfo);
                // The result goes back as message 2, so parsing and callbacks run on the handler's
                // thread.
                Message msg = new Message();
                msg.what = 2;
                msg.obj = result;
                AlipayHelper.this.handler.sendMessage(msg);
            }
        }
                .start();
    }

}
