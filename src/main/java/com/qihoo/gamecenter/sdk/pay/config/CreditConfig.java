/*
 * Keeps process-wide static state about the user's bound credit cards and runs the network tasks
 * that refresh that state and verify a card for a payment. PayConfig.parseConfig seeds the card
 * list, the query-success flag and the reload flag from init data. queryBindCards and the credit
 * branch of verifyCreditWithRetry refresh the list from a BindCardQueryTask callback.
 * verifyCreditWithRetry drives a CreditVerifyTask whose single listener re-sends the request while
 * the server reports state 11, then maps the final state to a result code for the caller. Readers
 * take snapshots through copyBindCards, while writers replace the whole list under the list's own
 * lock.
 */
package com.qihoo.gamecenter.sdk.pay.config;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.http.RequestCallbacks.ResponseCallback;
import com.qihoo.gamecenter.sdk.pay.task.BindCardQueryTask;
import com.qihoo.gamecenter.sdk.pay.task.BindCardQueryTask.BindCardQueryResult;
import com.qihoo.gamecenter.sdk.pay.task.CreditVerifyTask;
import com.qihoo.gamecenter.sdk.pay.task.CreditVerifyTask.CreditVerifyResult;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CreditConfig {

    /**
     * 信用卡查询结果回调接口
     */
    public interface CreditCallback {
        /**
         * Receives 0 for state 0, 1 for unlisted state codes, and 2 for request failures, server
         * errors, state 22 or exhausted retries; verifyResult may be null when the request failed.
         */
        public void onResult(int resultCode, String msg,
                CreditVerifyResult verifyResult);
    }

    // 是否需要重新拉取绑定卡列表
    private static boolean needReload = false;
    // 获取绑定卡列表是否成功
    private static boolean bindQuerySucc = false;
    // 绑定卡列表
    private static LinkedList bindCards = new LinkedList();

    /**
     * 拉取绑定的信用卡列表
     */
    public static void queryBindCards(Context context, String appKey,
            String partition, String imsi, final ResponseCallback callback) {
    	// Runs asynchronously: the caller's callback fires from the task's response, after the
    	// static list and reload flag are updated, and it gets the raw result even on failure.
    	PayLog.debug("CreditConfig", "@CreditConfig: Get bind cards!");
        // 执行请求
        BindCardQueryTask task = new BindCardQueryTask(context,
                new ResponseCallback() {
                    public void onResponse(int resultCode, String msg,
                            BindCardQueryResult result) {

                        // Success needs a transport code of 0 and a server error code of 0; a null
                        // result counts as failure.
                        boolean isSucc = (resultCode == 0 && result != null && result
                                .getErrorCode() == 0);

                        if (isSucc) {
                            // The cached list is replaced only on success, so a failed fetch keeps
                            // the previous cards while needReload turns false.
                            setBindCards(result.getCards());
                        }

                        // 设置是否需要重新拉取绑定卡列表
                        setNeedReload(isSucc);

                        if (callback != null) {
                            callback.onResponse(resultCode, msg, result);
                        }
                    }

                    @Override
                    public void onResponse(int resultCode, String msg, Object obj) {
                        // Bridges the generic callback to the typed overload; a payload of any
                        // other type throws ClassCastException.
                        onResponse(resultCode, msg, (BindCardQueryResult) obj);
                    }
                });
        task.execute(new String[] { appKey, partition, imsi });
    }

    /**
     * 查询信用卡绑定状态，状态码为11时重新查询，总共最多请求5次。
     */
    public static void verifyCreditWithRetry(final Context context,
            final String appKey, final String imsi, final String amount,
            final CreditCallback listener) {
        // One listener instance serves every attempt, so retryCount and reloadFlag persist across
        // the chained CreditVerifyTask requests.
        ResponseCallback taskListener = new ResponseCallback() {

            private String reloadFlag = "0";
            private int retryCount = 0;

            public void onResponse(int resultCode, String msg,
                    CreditVerifyResult verifyResult) {
                // Counted on every response before any checks, so the first response sees 1.
                ++retryCount;
                PayLog.debug("CreditConfig", "onResult_retryCount" + retryCount);

                // 请求失败
                if (resultCode != 0 || verifyResult == null) {
                    // A transport failure or a missing result skips the state switch and reports
                    // code 2 without refreshing cards.
                    handleResult(false, 2,
                            msg, verifyResult);
                    return;
                }

                boolean success = verifyResult.isSuccess();
                int stateCode = verifyResult.getStateCode();
                String description = verifyResult.getDescription();

                // 请求异常
                if (verifyResult.getErrorCode() != 0) {
                    handleResult(false, 2,
                            description, verifyResult);
                    return;
                }

                // 根据状态码判断结果
                switch (stateCode) {
                case 0:
                    // State 0 reports code 0. The card list is refreshed when the server reports
                    // success, or when multi-bind refresh is enabled in PayConfig and more than
                    // one card is already cached.
                    handleResult(success
                            || (PayConfig.shouldRefreshMultiBind() && hasMultipleBindCards()), 
                            0,
                            description, verifyResult);
                    break;
                // Trace: responses 1 to 3 re-send with flag "0". The fourth response sets the flag
                // to "1" and sends the fifth request. If the fifth response is still 11,
                // retryCount is 5 and the code falls through to failure, so at most five requests
                // go out.
                case 11:// 重新查询，第5次请求带上重新加载标记
                    if (retryCount < 5) {
                        if (retryCount == 4) {
                            reloadFlag = "1";
                        }
                        // Passes this same listener, so the next response re-enters onResponse
                        // with the counters intact; the caller gets no callback while a retry is
                        // pending.
                        new CreditVerifyTask(context,this).execute(
                                new String[] { appKey, imsi, reloadFlag });
                        
                        break;
                    }

                    handleResult(false, 2,
                            description, verifyResult);
                    break;
                case 22:
                    // State 22 still returns code 2 but, unlike other failures, triggers a card
                    // refresh if the server marks it successful.
                    handleResult(success, 2,
                            description, verifyResult);
                    break;
                default:
                    // Unlisted states return code 1 and refresh cards only when success is set.
                    handleResult(success, 1,
                            description, verifyResult);
                    break;
                }
            }

            // 处理查询结果
            private void handleResult(boolean credit, int resultCode,
                    String msg, CreditVerifyResult verifyResult) {
                // 判断是否需要重新拉取绑定卡列表
                if (credit) {
                    // The refresh is fire-and-forget: notifyCallback runs right after the task
                    // starts, so the caller's listener never waits for the new card list.
                    new BindCardQueryTask(context, new ResponseCallback() {
                        public void onResponse(int resultCode, String msg,
                                BindCardQueryResult result) {
                        	
                            // Uses the same success rule and update order as queryBindCards, but
                            // no outer callback hears the outcome.
                            boolean isSucc = (resultCode == 0 && result != null && result
                                    .getErrorCode() == 0);
                            
                            if (isSucc) {
                                setBindCards(result.getCards());
                            }
                            
                            // 设置是否需要重新拉取绑定卡列表
                            setNeedReload(isSucc);
                        }

                        @Override
                        public void onResponse(int resultCode, String msg, Object obj) {
                            onResponse(resultCode, msg, (BindCardQueryResult) obj);
                        }
                    }).execute(new String[] { appKey, amount, "pay_reload" });
                }

                // 回调
                notifyCallback(resultCode, msg, verifyResult);
            }

            // 回调接口
            private void notifyCallback(int resultCode, String msg,
                    CreditVerifyResult verifyResult) {
                if (listener != null) {
                    listener.onResult(resultCode, msg, verifyResult);
                }
            }

			@Override
			public void onResponse(int resultCode, String msg, Object obj) {
				onResponse(resultCode, msg, (CreditVerifyResult) obj);
			}
        };
        CreditVerifyTask task = new CreditVerifyTask(context, taskListener);
        task.execute(new String[] { appKey, imsi, "0" });
    }

    /**
     * 设置绑定卡列表
     * 
     * @param cards
     *            绑定卡列表
     */
    public static void setBindCards(List cards) {

        synchronized (bindCards) {
            // Clearing and refilling under the same lock means copyBindCards never sees a
            // half-replaced list; a null argument leaves the list empty.
            bindCards.clear();
            if (cards != null) {
                bindCards.addAll(cards);
            }
        }
    }

    /**
     * 设置获取绑定卡列表是否成功
     * 
     * @param succ
     *            获取绑定卡列表是否成功
     */
    public static void setBindQuerySucc(boolean succ) {
        bindQuerySucc = succ;
    }

    /**
     * 获取绑定卡列表是否成功
     * 
     * @return 获取绑定卡列表是否成功
     */
    public static boolean isBindQuerySucc() {
        return bindQuerySucc;
    }

    /**
     * 重置参数
     */
    public static void reset() {
        // Clears the cached cards and the reload flag but leaves bindQuerySucc as it was.
        needReload = false;
        bindCards.clear();
    }

    /**
     * 设置是否需要重新拉取绑定卡列表
     * 
     * @param reload
     *            是否需要重新拉取绑定卡列表
     */
    public static void setNeedReload(boolean reload) {
        needReload = reload;
    }

    /**
     * 判断是否需要重新拉取绑定卡列表
     * 
     * @return 是否需要重新拉取绑定卡列表
     */
    public static boolean isNeedReload() {
        return needReload;
    }

    /**
     * 获取绑定卡列表的副本
     * 
     * @return 绑定卡列表
     */
    public static ArrayList copyBindCards() {
        // Builds a fresh ArrayList under the lock, so callers can iterate it while another thread
        // replaces the cached list.
        ArrayList copy = new ArrayList();
        synchronized (bindCards) {
            for (Object o : bindCards) {
                copy.add(o);
            }
        }
        return copy;
    }

    /**
     * 判断绑定卡列表是否有多张
     * 
     * @return 绑定卡列表是否有多张
     */
    public static boolean hasMultipleBindCards() {
        // Used by the state 0 branch of verifyCreditWithRetry; a single card or an empty list
        // gives false.
        return bindCards.size() > 1;
    }
}
