/*
 * Runs the pay screen (1025) and the personal record page (2081) end to end through Screens.open,
 * reading each outcome as the JSON answer the screen returns. Answers are counted across a whole
 * test. answer(screen, n) waits for the nth answer, checks that the screen is finishing, and
 * reduces the last answer to "error_code error_msg". Pages that a pay way starts for a result are
 * found with startedForResult and then finished by hand, either by building the page or by
 * pressing back.
 */
package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.junnet.heepay.ui.activity.WelcomeActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.pay.view.PayRecordListItemView;
import com.zentero.qcoinpay.QcoinActivity;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pay screen (1025) and the record lists of the personal page (2081) through Matrix. */
@RunWith(RobolectricTestRunner.class)
public class PayScreenTest {

    /**
     * One collector per test, so the count passed to answer grows by one with each attempt.
     */
    private final Screens.Answers answers = new Screens.Answers();
    private Activity host;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void setUp() {
        Screens.resetState();
        host = Screens.host();
    }

    /** The pay intent of Qihoo360Channel.doPay, opened through Matrix.invokeActivity. */
    private ContainerActivity open(String amount) {
        // The extras form a full pay request with rate 10, product and order data; the amount is
        // the only part that varies.
        Intent intent = new Intent();
        intent.putExtra("screen_orientation", false);
        intent.putExtra("access_token", AccountInfo.getAccessToken());
        intent.putExtra("qihoo_user_id", AccountInfo.getQid());
        intent.putExtra("amount", amount);
        intent.putExtra("rate", "10");
        intent.putExtra("product_name", "元宝");
        intent.putExtra("product_id", "gold");
        intent.putExtra("notify_uri", "https://game.example/notify");
        intent.putExtra("app_name", "游戏");
        intent.putExtra("app_order_id", "G1");
        intent.putExtra("function_code", 1025);
        intent.putExtra("login_bg_transparent", false);
        return Screens.open(host, intent, answers).get();
    }

    /** Opens the pay screen, waits for the pay ways and taps way. */
    private ContainerActivity pay(String amount, String way) {
        ContainerActivity screen = open(amount);
        // The pay ways load asynchronously, so wait for the labelled row before clicking it.
        Screens.await(() -> Screens.find(screen, way) != null);
        Screens.click(screen, way);
        return screen;
    }

    private String answer(Activity screen, int count) throws Exception {
        Screens.await(() -> answers.list.size() == count);
        assertTrue(screen.isFinishing());
        JSONObject json = new JSONObject(answers.last());
        // For example, "-2 登录已失效,请重新登录" for the unknown token.
        return json.getInt("error_code") + " " + json.getString("error_msg");
    }

    /** The page the screen opened for a result (the started list also holds plain starts, code -1). */
    private static ShadowActivity.IntentForResult startedForResult(Activity screen) {
        AtomicReference<ShadowActivity.IntentForResult> found = new AtomicReference<ShadowActivity.IntentForResult>();
        Screens.await(() -> {
            // Each call takes the next start off the queue. Plain starts have code -1 and are
            // skipped, so the loop drains starts until one with a non-negative request code
            // appears.
            ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
            if (next != null && next.requestCode >= 0) {
                found.set(next);
            }
            return found.get() != null;
        });
        return found.get();
    }

    @Test
    public void payWaysAnswerTheCaller() throws Exception {
        AccountInfo.setAccessToken("unknown");
        AccountInfo.setQt("qt");
        // With an unknown token, the screen answers -2 before any pay way is shown.
        assertEquals("-2 登录已失效,请重新登录", answer(open("600"), 1));

        Screens.signIn(host, "player360", "game2024");
        // Alipay and a bank card (a credit card over the limit is verified first) answer unpaid.
        assertEquals("1 充值失败，请重试", answer(pay("600", "支付宝"), 2));
        assertEquals("1 充值失败，请重试", answer(pay("30000", "招商银行 信用卡 尾号1234"), 3));
        // Amount 0 on a debit card fails on the amount, not on the card.
        assertEquals("1 支付金额错误", answer(pay("0", "中国工商银行 储蓄卡 尾号6688"), 4));

        // WeChat (heepay) and coins wait for their page's result.
        ContainerActivity screen = pay("600", "微信支付");
        ShadowActivity.IntentForResult started = startedForResult(screen);
        assertEquals(0x40000, started.requestCode);
        Activity heepay = Robolectric.buildActivity(WelcomeActivity.class, started.intent).setup().get();
        // Building the started page alone does not answer, so the count is still 4.
        assertEquals(4, answers.list.size());
        // Handing WelcomeActivity's result code back to the pay screen produces the "1 支付失败"
        // answer.
        shadowOf(screen).receiveResult(started.intent, shadowOf(heepay).getResultCode(), null);
        assertEquals("1 支付失败", answer(screen, 5));

        ContainerActivity coin = pay("600", "360币");
        started = startedForResult(coin);
        // Coins use request code 2 and pass a non-empty token to QcoinActivity.
        assertEquals(2, started.requestCode);
        assertEquals(QcoinActivity.class.getName(), started.intent.getComponent().getClassName());
        assertFalse(started.intent.getStringExtra("token").isEmpty());
        // Backing out while the coin page is pending answers -2 with the in-progress message, not
        // a cancel.
        coin.onBackPressed();
        assertEquals("-2 支付进行中", answer(coin, 6));

        ContainerActivity back = open("600");
        Screens.await(() -> Screens.find(back, "支付宝") != null);
        // Pressing back on the ways list before choosing one answers -1, a cancel.
        back.onBackPressed();
        assertEquals("-1 支付取消", answer(back, 7));
    }

    @Test
    public void personalPageListsRecords() throws Exception {
        Screens.signIn(host, "tester", "test1234");
        ContainerActivity page = Screens.open(host, new Intent().putExtra("function_code", 2081), answers).get();
        // The lists are found by position under the content root: child 2 holds pay records and
        // child 4 wallet records, so a layout change breaks these casts.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        ListView payList = (ListView) root.getChildAt(2);
        ListView walletList = (ListView) root.getChildAt(4);
        // Waits for at least two pay records and exactly two wallet rows.
        Screens.await(() -> payList.getAdapter().getCount() >= 2 && walletList.getAdapter().getCount() == 2);

        int last = payList.getAdapter().getCount() - 1;
        View row = payList.getAdapter().getView(last, null, payList);
        assertTrue(Screens.texts(row).contains("300元宝  30.00元  未支付"));
        View other = payList.getAdapter().getView(0, null, payList);
        // Clicking the last row expands it and reveals the order number; clicking the first row
        // then collapses it and expands the first instead.
        payList.performItemClick(row, last, last);
        assertTrue(((PayRecordListItemView) row).isExpanded());
        assertTrue(Screens.texts(row).contains("订单号：P20240215000003"));
        payList.performItemClick(other, 0, 0);
        assertFalse(((PayRecordListItemView) row).isExpanded());
        assertTrue(((PayRecordListItemView) other).isExpanded());

        assertTrue(Screens.texts(walletList.getAdapter().getView(0, null, walletList)).contains("充值返券  10.00元"));
        page.onBackPressed();
        // Back from the personal page answers errno 0 with errmsg "finish".
        assertEquals("{\"errno\":0,\"errmsg\":\"finish\"}", answers.last());
    }
}
