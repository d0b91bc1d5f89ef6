/*
 * Runs one payment on the container activity. run stores the activity and intent, parses the
 * amount and installs a control whose create step builds the screen and posts pay init. The init
 * reply stores settings and lists the fixed ways plus the bound cards. Choosing a way places its
 * order through a helper; credit cards at or above the configured amount are verified first.
 * Helper results, page results, back and the cancel button all end in answer, which sends the JSON
 * and finishes the activity. Every field lives in the enum instance and is reset on each run.
 */
package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActionRegistry;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.ControllableActivity;
import com.qihoo.gamecenter.sdk.common.http.HttpCallback;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.common.util.SystemUtils;
import com.qihoo.gamecenter.sdk.pay.PayCallbacks;
import com.qihoo.gamecenter.sdk.pay.PayCallbacks.PayStatus;
import com.qihoo.gamecenter.sdk.pay.alipay.AlipayHelper;
import com.qihoo.gamecenter.sdk.pay.alipay.WeixinPayManager;
import com.qihoo.gamecenter.sdk.pay.bankicon.BankIcons;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.model.BindCard;
import com.qihoo.gamecenter.sdk.pay.qcoin.QcoinOrder;
import com.qihoo.gamecenter.sdk.pay.task.CreditVerifyTask.CreditVerifyResult;
import com.qihoo.gamecenter.sdk.pay.task.PayRequest;
import com.qihoo.gamecenter.sdk.pay.util.PayLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The pay screen (function 1025) in the container activity: product and amount from the intent,
 * the pay ways after pay init, the chosen way's helper, and one answer to the caller:
 * {"error_code":0 success | 1 failure | -1 cancel | -2 other (message),"error_msg":...}.
 */
public enum PayComponent implements ActionRegistry.ActivityAction, PayCallbacks.PayCallback {
    /**
     * There is one instance for the process. run overwrites its screen fields, so they always
     * describe the latest pay screen.
     */
    INSTANCE;

    /**
     * Values of way, set in choose. onResult reads way to decide whether ONGOING waits for a page.
     */
    private static final int WAY_ALIPAY = 1;
    private static final int WAY_WEIXIN = 2;
    private static final int WAY_QCOIN = 3;
    private static final int WAY_CARD = 4;
    /** Request codes of the coin page (QcoinOrder) and of the heepay page (WeixinPayManager). */
    private static final int REQUEST_QCOIN = 2;
    private static final int REQUEST_HEEPAY = 0x40000;

    /**
     * Set in run. Every view, request and answer goes through it.
     */
    private Activity activity;
    private Intent intent;
    /**
     * The amount in fen from the "amount" extra, used for display and for the credit-verify
     * threshold.
     */
    private int amount;
    private TextView statusView;
    private LinearLayout waysView;
    private int way;
    /** A way is running; a second choice is ignored. */
    private boolean paying;
    /** The coin or heepay page is open: its result answers, back answers "in progress". */
    private boolean waitingForPage;

    @Override
    public void run(ActivityContainer container, Intent intent) {
        // These are reset here because the instance outlives each screen. A paying flag left true
        // from an earlier screen would make every choice be ignored.
        this.activity = (Activity) container;
        this.intent = intent;
        this.paying = false;
        this.waitingForPage = false;
        try {
            // A missing extra (parseInt(null)) or text like "abc" throws NumberFormatException and
            // gives 0. "1999" gives 1999 fen.
            this.amount = Integer.parseInt(intent.getStringExtra("amount"));
        } catch (NumberFormatException e) {
            this.amount = 0;
        }
        // This must come before setContentView, which runs later in onCreateControl, because
        // Android rejects window features requested after content is set.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ((ControllableActivity) activity).setActivityControl(new BaseActivityControl(container) {
            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                showScreen();
                loadInit();
            }

            @Override
            public void onBackPressedControl() {
                // Back behaves like the cancel button: "in progress" (-2) while a page is awaited,
                // otherwise cancel (-1).
                cancel();
            }

            @Override
            public void onActivityResultControl(int requestCode, int resultCode, Intent data) {
                // Other request codes are ignored. RESULT_OK answers 0; any other result code,
                // RESULT_CANCELED included, answers 1.
                if (requestCode == REQUEST_QCOIN || requestCode == REQUEST_HEEPAY) {
                    boolean paid = resultCode == Activity.RESULT_OK;
                    answer(paid ? 0 : 1, paid ? "支付成功" : "支付失败");
                }
            }
        });
    }

    /** Closes the screen without answering; the running way's result still answers the caller. */
    public void dismiss() {
        // Guards against a call before any run has set the activity.
        if (activity != null) {
            activity.finish();
        }
    }

    private void showScreen() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(24, 24, 24, 24);
        root.setBackgroundColor(Color.WHITE);
        addText(root, "360支付");
        addText(root, "商品：" + intent.getStringExtra("product_name"));
        // Converts fen to yuan: 1999 / 100f gives "金额：19.99元". Locale.US keeps the dot as the
        // decimal separator.
        addText(root, String.format(Locale.US, "金额：%.2f元", amount / 100f));
        // Kept so init, choose and the helper callbacks can replace the status line.
        statusView = addText(root, "正在加载支付方式...");
        waysView = new LinearLayout(activity);
        waysView.setOrientation(LinearLayout.VERTICAL);
        root.addView(waysView);
        Button cancelButton = new Button(activity);
        cancelButton.setText("取消支付");
        // Same path as the back key.
        cancelButton.setOnClickListener(v -> cancel());
        root.addView(cancelButton);
        ScrollView scrollView = new ScrollView(activity);
        scrollView.addView(root);
        activity.setContentView(scrollView);
    }

    /**
     * Returns the view so that callers such as the status line can keep it.
     */
    private TextView addText(LinearLayout parent, String text) {
        TextView view = new TextView(activity);
        view.setTextColor(Color.BLACK);
        view.setText(text);
        parent.addView(view);
        return view;
    }

    /** Pay init: the settings (PayConfig, the password switches QcoinOrder reads) and the bound cards. */
    private void loadInit() {
        // Sends the intent's access_token to "init"; the pay ways appear only after this reply
        // succeeds.
        PayRequest.post(activity, "init", PayRequest.fromIntent(intent, "access_token"),
                new HttpCallback() {
                    @Override
                    public void onResult(int code, String msg, JSONObject data) {
                        // A transport error answers -2 with msg, and a server error_code answers
                        // -2 with the reply's "error" text. With code 0, data is used directly, so
                        // a successful code is taken to come with data.
                        if (code != 0 || data.optInt("error_code") != 0) {
                            answer(-2, code != 0 ? msg : data.optString("error"));
                            return;
                        }
                        // Stored before showWays so that PayConfig's credit-verify amount and the
                        // password switches are in place before any way can be chosen.
                        PayConfig.parseConfig(data.toString());
                        PreferenceUtil.putInt(activity, "pay_pwd_switch", data.optInt("pay_pwd_switch"));
                        PreferenceUtil.putInt(activity, "qcoin_pwd_switch", data.optInt("qcoin_pwd_switch"));
                        showWays();
                    }
                });
    }

    /**
     * Adds the three fixed ways first, then one button per bound card with its bank icon. Each
     * element of the card list is cast to BindCard.
     */
    private void showWays() {
        statusView.setText("请选择支付方式");
        addWay("支付宝", null, WAY_ALIPAY, null);
        addWay("微信支付", null, WAY_WEIXIN, null);
        addWay("360币", null, WAY_QCOIN, null);
        for (Object card : CreditConfig.copyBindCards()) {
            BindCard bindCard = (BindCard) card;
            addWay(bindCard.getLabel(), BankIcons.getBankIcon(activity, bindCard.getBankCode()), WAY_CARD, bindCard);
        }
    }

    /**
     * A null icon gives a text-only button.
     */
    private void addWay(String label, Drawable icon, final int payWay, final BindCard card) {
        Button button = new Button(activity);
        button.setText(label);
        button.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        button.setOnClickListener(v -> choose(payWay, card));
        waysView.addView(button);
    }

    private void choose(int payWay, final BindCard card) {
        // Ignores double taps and later choices. paying is cleared again only when credit
        // verification fails; every other outcome ends the screen through answer.
        if (paying) {
            return;
        }
        paying = true;
        way = payWay;
        statusView.setText("正在下单...");
        if (payWay == WAY_ALIPAY) {
            // pay_type is written into the shared intent before the helper runs; payByCard sets it
            // to BANKCARD instead.
            intent.putExtra("pay_type", "ALIPAY");
            new AlipayHelper().pay(activity, intent.getStringExtra("access_token"), this);
        } else if (payWay == WAY_WEIXIN) {
            intent.putExtra("pay_type", "WEIXIN");
            new WeixinPayManager().pay(activity, intent.getStringExtra("access_token"), this);
        } else if (payWay == WAY_QCOIN) {
            new QcoinOrder(activity, intent, this).requestOrder();
        } else if (card.isCredit() && amount >= PayConfig.getCreditVerifyAmount()) {
            statusView.setText("正在验证信用卡...");
            // If verification succeeds the card pays. Otherwise paying is cleared so another way
            // can be tapped, and the server text or a default message is shown.
            CreditConfig.verifyCreditWithRetry(activity, SystemUtils.getAppId(activity), "", String.valueOf(amount),
                    new CreditConfig.CreditCallback() {
                        @Override
                        public void onResult(int resultCode, String msg, CreditVerifyResult verifyResult) {
                            if (resultCode == 0) {
                                payByCard(card);
                            } else {
                                paying = false;
                                statusView.setText(TextUtils.isEmpty(msg) ? "信用卡验证未通过，请选择其他支付方式" : msg);
                            }
                        }
                    });
        } else {
            payByCard(card);
        }
    }

    /** A bound card pays through an Alipay order for that card. */
    private void payByCard(BindCard card) {
        // BANKCARD and card_id select the card for the order, which the Alipay helper then places
        // like a normal Alipay order.
        intent.putExtra("pay_type", "BANKCARD");
        intent.putExtra("card_id", card.getCardId());
        new AlipayHelper().pay(activity, intent.getStringExtra("access_token"), this);
    }

    @Override
    public void onProgress(boolean show, String msg) {
        // A false show clears the status line instead of hiding a dialog.
        statusView.setText(show ? "正在支付..." : "");
    }

    @Override
    public void onRequestFinished(boolean finished, String msg) {
        statusView.setText("正在支付...");
    }

    @Override
    public void onResult(PayStatus status, String orderId, String msg) {
        PayLog.debug("PayComponent", "result=", status, " orderId=", orderId, " msg=", msg);
        // SUCCESS answers 0, TOKEN_INVALID and QT_INVALID answer -2, ONGOING may wait, and every
        // other status (FAILURE, LOCERROR, ORDER_FAILURE) answers 1.
        switch (status) {
        case SUCCESS:
            answer(0, "支付成功");
            break;
        case ONGOING:
            // The coin page and the heepay page answer through onActivityResult.
            if ((way == WAY_QCOIN || way == WAY_WEIXIN) && !activity.isFinishing()) {
                // While this is set, back answers -2 "in progress" instead of -1, and the page's
                // onActivityResult gives the final answer.
                waitingForPage = true;
                statusView.setText("支付进行中");
            } else {
                // For Alipay or card payments, or when the activity is already finishing, no page
                // will answer, so the screen closes with -2 now.
                answer(-2, "支付进行中");
            }
            break;
        case TOKEN_INVALID:
        case QT_INVALID:
            answer(-2, TextUtils.isEmpty(msg) ? "登录已失效,请重新登录" : msg);
            break;
        default:
            answer(1, TextUtils.isEmpty(msg) ? "支付失败" : msg);
            break;
        }
    }

    @Override
    public void onPayResult(PayStatus status, String orderId, String msg) {
        // Coin payment results use the same status mapping as the other ways.
        onResult(status, orderId, msg);
    }

    /**
     * The choice depends only on waitingForPage, so cancelling before or during an Alipay or card
     * order both answer -1.
     */
    private void cancel() {
        if (waitingForPage) {
            answer(-2, "支付进行中");
        } else {
            answer(-1, "支付取消");
        }
    }

    /**
     * Builds {"error_code":code,"error_msg":msg}; a JSONException is only logged. The JSON goes to
     * the container's execCallback, then the screen finishes.
     */
    private void answer(int code, String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("error_code", code);
            json.put("error_msg", msg);
        } catch (JSONException e) {
            PayLog.error("PayComponent", e.toString());
        }
        ((ControllableActivity) activity).execCallback(json.toString());
        activity.finish();
    }
}
