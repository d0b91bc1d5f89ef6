/*
 * Exercises the pay helpers and config classes directly, without the pay screen. Private fields
 * are injected with ReflectionHelpers, and every callback is collected as a string in Results.
 * Tests compare the whole ordered list, so the count and order of callbacks matter as much as
 * their text; awaitResults blocks until the list reaches an exact size. The server started once
 * per class answers order and credit requests. setUp clears AccountInfo so each test starts signed
 * out, and Screens.signIn supplies a real token where needed.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.junnet.heepay.ui.activity.WelcomeActivity;
import com.qihoo.gamecenter.sdk.common.util.PreferenceUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.pay.alipay.AlipayHelper;
import com.qihoo.gamecenter.sdk.pay.alipay.WeixinPayManager;
import com.qihoo.gamecenter.sdk.pay.bankicon.BankIcons;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.pay.model.BindCard;
import com.qihoo.gamecenter.sdk.pay.qcoin.QcoinOrder;
import com.qihoo.gamecenter.sdk.pay.res.GSR;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import standin.StandInServer;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the pay screen rests on: result parsing, channel types, order errors, card checks, settings, icons. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    /** The results a pay helper reports, as "STATUS orderId msg". */
    static class Results implements PayCallbacks.PayCallback {
        /**
         * Each entry is "PROGRESS" or "STATUS orderId msg"; an empty order id leaves a double
         * space, as in "FAILURE  充值失败，请重试".
         */
        final List<String> list = new ArrayList<String>();

        public void onProgress(boolean show, String msg) {
            list.add("PROGRESS");
        }

        /**
         * Ignored, so request-finished events never appear in the list.
         */
        public void onRequestFinished(boolean finished, String msg) {
        }

        public void onResult(PayCallbacks.PayStatus status, String orderId, String msg) {
            list.add(status + " " + orderId + " " + msg);
        }

        public void onPayResult(PayCallbacks.PayStatus status, String orderId, String msg) {
            // Routed to onResult so both result callbacks are recorded the same way.
            onResult(status, orderId, msg);
        }
    }

    private final Results results = new Results();
    private Activity host;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        AccountInfo.clear();
        host = Screens.host();
    }

    private void awaitResults(int count) {
        Screens.await(() -> results.list.size() == count);
    }

    @Test
    public void alipayResultStrings() throws Exception {
        AlipayHelper alipay = new AlipayHelper();
        // The helper's private fields are set by hand instead of through pay(), so raw result
        // strings can be fed straight to its handler.
        ReflectionHelpers.setField(alipay, "activity", host);
        ReflectionHelpers.setField(alipay, "callback", results);
        ReflectionHelpers.setField(alipay, "orderId", "O1");
        Handler handler = ReflectionHelpers.getField(alipay, "handler");
        // Each string maps to a status, per the expected list. 9000 with success="true" gives
        // SUCCESS with the order id; 9000 without it, and 8000, give ONGOING. 4000 and the empty
        // string give FAILURE with an empty order id.
        for (String result : new String[] {"resultStatus={9000};memo={};result={success=\"true\"&out_trade_no=\"O1\"}",
                "resultStatus={9000};memo={};result={out_trade_no=\"O1\"}",
                "resultStatus={8000};memo={};result={}", "resultStatus={4000};memo={系统异常};result={}", ""}) {
            // Message what 2 carries the raw result string to the helper's handler.
            handler.obtainMessage(2, result).sendToTarget();
        }
        // Runs the queued messages, so the five results are in the list before the task starts.
        ShadowLooper.idleMainLooper();
        // PayTask answers at once: the progress due a second after the start must not follow the result.
        alipay.runAliPayTask("order");
        // Six entries: the five above plus the task's own FAILURE.
        awaitResults(6);
        // Moving the clock two seconds on lets any delayed progress message fire, and the exact
        // list below must still hold no PROGRESS entry.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(Arrays.asList("SUCCESS O1 支付成功", "ONGOING O1 支付结果确认中", "ONGOING O1 支付结果确认中",
                "FAILURE  充值失败，请重试", "FAILURE  充值失败，请重试", "FAILURE  充值失败，请重试"), results.list);
    }

    @Test
    public void weixinChannelTypes() throws Exception {
        WeixinPayManager weixin = new WeixinPayManager();
        ReflectionHelpers.setField(weixin, "activity", host);
        ReflectionHelpers.setField(weixin, "resultListener", results);
        ReflectionHelpers.setField(weixin, "orderId", "O2");
        // One order template; only channel_type changes between the calls.
        String order = "{\"bank_trade_code\":\"T2\",\"inner_trade_code\":\"I2\",\"channel_type\":\"%s\"}";
        weixin.startWeixinPay(String.format(order, "HEEPAY_WEIXIN"));
        ShadowActivity.IntentForResult heepay = shadowOf(host).getNextStartedActivityForResult();
        // HEEPAY_WEIXIN starts WelcomeActivity for a result with request code 0x40000, passing
        // bank_trade_code as tid and inner_trade_code as bn.
        assertEquals(0x40000, heepay.requestCode);
        assertEquals(WelcomeActivity.class.getName(), heepay.intent.getComponent().getClassName());
        assertEquals("T2 I2", heepay.intent.getStringExtra("tid") + " " + heepay.intent.getStringExtra("bn"));
        weixin.startWeixinPay(String.format(order, ""));
        // Waiting on an exact count after each call keeps the order of entries fixed before the
        // next channel type is tried.
        awaitResults(2);
        weixin.startWeixinPay(String.format(order, "IPAY_WEIXIN"));
        awaitResults(3);
        weixin.startWeixinPay(String.format(order, "OTHER"));
        IPayResultCallback iapppay = ReflectionHelpers.getField(weixin, "payResultCallback");
        // The iapppay callback is taken from its private field and driven directly: code 0 with
        // signed transdata, then code 4 with no data.
        iapppay.onPayResult(0, "transdata=%7B%7D&sign=AAAA&signtype=RSA", "");
        iapppay.onPayResult(4, null, "");
        // The list must match exactly and in call order, so an extra entry or a lost result fails
        // the test.
        assertEquals(Arrays.asList("ONGOING O2 支付进行中", "FAILURE  支付取消", "FAILURE  支付取消",
                "FAILURE  充值失败，请重试", "FAILURE  充值失败，请重试", "ONGOING O2 支付进行中"), results.list);
    }

    @Test
    public void orderErrorsGiveStatus() throws Exception {
        PreferenceUtil.putInt(host, "pay_pwd_switch", 0);
        PreferenceUtil.putInt(host, "qcoin_pwd_switch", 1);
        // Shared intent with amount 0 and an unknown token. The signed-out round fails on the
        // token (TOKEN_INVALID three times), and the signed-in round fails on the amount
        // (ORDER_FAILURE three times).
        Intent intent = new Intent().putExtra("amount", "0").putExtra("access_token", "unknown");
        // The helpers read pay_type from the activity's intent, so each gets a plain Activity
        // built with its own pay type.
        Activity alipayPage = Robolectric.buildActivity(Activity.class, new Intent(intent).putExtra("pay_type", "ALIPAY")).setup().get();
        Activity weixinPage = Robolectric.buildActivity(Activity.class, new Intent(intent).putExtra("pay_type", "WEIXIN")).setup().get();
        new AlipayHelper().pay(alipayPage, "unknown", results);
        new WeixinPayManager().pay(weixinPage, "unknown", results);
        awaitResults(2);
        new QcoinOrder(host, intent, results).requestOrder();
        // QcoinOrder reports TOKEN_INVALID with an empty message, unlike the two helpers.
        awaitResults(3);

        Screens.signIn(host, "player360", "game2024");
        String token = AccountInfo.getAccessToken();
        new AlipayHelper().pay(alipayPage, token, results);
        awaitResults(4);
        new WeixinPayManager().pay(weixinPage, token, results);
        awaitResults(5);
        // Intent.putExtra changes the intent in place and returns it, so the shared intent now
        // carries the real token.
        new QcoinOrder(host, intent.putExtra("access_token", token), results).requestOrder();
        awaitResults(6);
        String base = System.getProperty("server.base");
        try {
            // Port 1 on localhost refuses the connection, which yields the LOCERROR network
            // message; the finally restores the base even if the wait fails.
            System.setProperty("server.base", "http://127.0.0.1:1");
            new AlipayHelper().pay(alipayPage, token, results);
            awaitResults(7);
        } finally {
            System.setProperty("server.base", base);
        }
        assertEquals(Arrays.asList("TOKEN_INVALID  登录已失效,请重新登录", "TOKEN_INVALID  登录已失效,请重新登录",
                "TOKEN_INVALID  ", "ORDER_FAILURE  支付金额错误", "ORDER_FAILURE  支付金额错误",
                "ORDER_FAILURE  支付金额错误", "LOCERROR  网络异常，请检查网络"), results.list);
    }

    @Test
    public void creditVerifyRetriesAndReloads() throws Exception {
        // -9 marks that no answer has come yet; the callback overwrites it with the result code.
        int[] code = {-9};
        AccountInfo.setAccessToken("unknown");
        CreditConfig.reset();
        CreditConfig.verifyCreditWithRetry(host, "app", "", "30000", (resultCode, msg, result) -> code[0] = resultCode);
        Screens.await(() -> code[0] != -9);
        // With an unknown token, the verify answers code 2 and leaves the reload flag off.
        assertEquals(2, code[0]);
        assertFalse(CreditConfig.isNeedReload());

        // The tester's card stays "pending" (state 11) until the fifth query asks the server to reload it.
        Screens.signIn(host, "tester", "test1234");
        code[0] = -9;
        CreditConfig.verifyCreditWithRetry(host, "app", "", "30000", (resultCode, msg, result) -> code[0] = resultCode);
        // The wait needs both conditions, so it holds until the retries have set the reload flag,
        // not just until a code arrives.
        Screens.await(() -> code[0] != -9 && CreditConfig.isNeedReload());
        assertEquals(0, code[0]);
        // After the reload, the first bound card is C3.
        assertEquals("C3", ((BindCard) CreditConfig.copyBindCards().get(0)).getCardId());
    }

    @Test
    public void payConfigDefaults() {
        PayConfig.setCreditVerifyAmount(1);
        // This config has no error_code and the amount stays at 1, so parseConfig applies nothing
        // without that field.
        PayConfig.parseConfig("{\"credit_verify_amount\":5}");
        assertEquals(1, PayConfig.getCreditVerifyAmount());
        CreditConfig.setNeedReload(true);
        // error_code 0 with no other fields resets everything: the amount becomes 20000, the
        // multi-bind refresh turns on, the reload flag clears and the bind cards empty.
        PayConfig.parseConfig("{\"error_code\":0}");
        assertEquals(20000, PayConfig.getCreditVerifyAmount());
        assertTrue(PayConfig.shouldRefreshMultiBind());
        assertFalse(CreditConfig.isNeedReload());
        assertTrue(CreditConfig.copyBindCards().isEmpty());

        // bind_cards with succ 1 sets the reload and query-success flags; the card without card_id
        // is dropped, leaving one card.
        PayConfig.parseConfig("{\"error_code\":0,\"credit_verify_amount\":50000,\"credit_reload_multi\":0,"
                + "\"module_config\":{\"switch\":{\"mobilepwd\":{\"limit_switch\":1,\"hasmobilepwd\":1}}},"
                + "\"bind_cards\":{\"succ\":1,\"cards\":[{\"card_id\":\"C9\",\"bank_code\":\"ICBC\"},{\"bank_code\":\"X\"}]}}");
        assertEquals(50000, PayConfig.getCreditVerifyAmount());
        assertFalse(PayConfig.shouldRefreshMultiBind());
        assertTrue(PayConfig.isLimitSwitch());
        assertEquals(1, PayConfig.getHasMobilePwd());
        assertTrue(CreditConfig.isNeedReload());
        assertTrue(CreditConfig.isBindQuerySucc());
        assertEquals(1, CreditConfig.copyBindCards().size());
    }

    @Test
    public void bankIconsFallBack() {
        // Bank codes are trimmed and matched, so " ICBC " finds the ICBC icon; unknown codes and
        // null both give 0x4000000F.
        assertEquals(GSR.bank_icon_icbc, BankIcons.getBankIconId(" ICBC "));
        assertEquals(0x4000000F, BankIcons.getBankIconId("ABC"));
        assertEquals(0x4000000F, BankIcons.getBankIconId(null));
        // The numeric code gives null, while the unknown letter code "ABC" still gets a drawable.
        assertNull(BankIcons.getBankIcon(host, "6225"));
        int fallback = pixel(BankIcons.getBankIcon(host, "ABC"));
        // Drawables are compared by their top-left pixel: the unknown code must draw like
        // pay_bank_default, and a known code must not.
        assertEquals(pixel(host.getResources().getDrawable(com.jhgroup.jhhdTest.R.drawable.pay_bank_default, null)), fallback);
        assertNotEquals(pixel(BankIcons.getBankIcon(host, "icbc")), fallback);
    }

    private static int pixel(Drawable drawable) {
        // The cast requires a bitmap-backed drawable; any other kind throws ClassCastException.
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }
}
