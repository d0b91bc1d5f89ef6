package com.zentero.qcoinpay;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.sun.net.httpserver.HttpServer;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.BlankAct;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;

import standin.QcoinRoutes;
import standin.StandInServer;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The coin-pay module: QcoinActivity started as QcoinOrder starts it (the pay intent's qihoo_user_id)
 * with BlankAct's extras, against the server stand-in. Accounts there: 100001 (mobile, password),
 * 100002 (mobile, no password), 100003 (mail only), any other (nothing bound).
 */
@RunWith(RobolectricTestRunner.class)
public class QcoinPayTest {

    /**
     * Address returned by StandInServer.start; errorsAndBackKey writes it back into the
     * server.base system property once it has finished with its failing server.
     */
    private static String base;
    private Application app;

    /**
     * Runs once before any test, so every test in the class talks to the same server instance.
     */
    @BeforeClass
    public static void server() throws Exception {
        base = StandInServer.start();
    }

    @Before
    public void reset() {
        // Fetched for each test, because the broadcast checks below read this application's list
        // of sent broadcasts.
        app = RuntimeEnvironment.getApplication();
        // Clears the Q/T cookies that mailAccountBindsOnWebPage sets, so the mail-account case in
        // errorsAndBackKey really has no web session.
        AccountInfo.clear();
    }

    private QcoinActivity start(String qid, String caller, Intent extras) {
        Intent intent = new Intent(app, QcoinActivity.class).putExtra("qihoo_user_id", qid)
                .putExtra("blank_caller", caller).putExtras(extras);
        return Robolectric.buildActivity(QcoinActivity.class, intent).setup().get();
    }

    /**
     * if_c_order Y asks for an order, and both amounts go in as strings; order("0", "0") in
     * errorsAndBackKey is the case that is rejected.
     */
    private static Intent order(String pay, String total) {
        return new Intent().putExtra("if_c_order", "Y").putExtra("create_pay_amount", pay)
                .putExtra("create_order_amount", total);
    }

    /**
     * errorsAndBackKey uses this to prove that a cancelled flow broadcasts its result exactly
     * once, even after a late server reply.
     */
    private int count(String caller) {
        int n = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            n += (app.getPackageName() + caller).equals(sent.getAction()) ? 1 : 0;
        }
        return n;
    }

    /** The first result broadcast to caller. */
    private Intent result(String caller) {
        // Polls until a matching broadcast exists, because results can arrive after background
        // requests finish. The loop then returns the earliest one in send order.
        Screens.await(() -> count(caller) > 0);
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ((app.getPackageName() + caller).equals(sent.getAction())) {
                return sent;
            }
        }
        throw new AssertionError();
    }

    /** Results no page sends, told by hand to an order flow waiting for the set-password road. */
    private void setPasswordAnswers(int state, String pcError) {
        // Plays the set-password page's reply. The waiting order flow takes set_state and
        // pc_error_code from a broadcast whose action is the package name plus blank_is_caller.
        app.sendBroadcast(new Intent(app.getPackageName() + "blank_is_caller")
                .putExtra("set_state", state).putExtra("pc_error_code", pcError));
    }

    @Test
    public void createOrder() {
        // Account 100001 has a mobile and a password, so it goes straight to ordering a pay amount
        // of 10 out of a total of 12.
        QcoinActivity flow = start("100001", "o1", order("10", "12"));
        Intent done = result("o1");
        // The created order carries create_order_state 1100 and a trade id prefixed QC, and the
        // activity is finishing once it has broadcast.
        assertEquals(1100, done.getIntExtra("create_order_state", 0));
        assertTrue(done.getStringExtra("qcoin_trade_id").startsWith("QC"));
        assertTrue(flow.isFinishing());

        // No phone password: the set-password page first; once the password is set the order follows.
        QcoinActivity setPassword = Screens.next(start("100002", "o2", order("10", "10")), QcoinActivity.class).get();
        // The page shows the bound mobile with only its first three and last four digits visible.
        assertTrue(Screens.shown(setPassword, "139****9000"));
        Screens.type(setPassword, "请输入手机密码", "123456");
        // The confirmation has its last two digits swapped. It is refused on the page with a
        // toast, and the page stays open for the retry below.
        Screens.type(setPassword, "请再次输入手机密码", "123465");
        Screens.click(setPassword, "确定");
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        Screens.type(setPassword, "请再次输入手机密码", "123456");
        Screens.click(setPassword, "确定");
        // Once the password is set, the waiting order is created and reported to o2 with the same
        // 1100.
        assertEquals(1100, result("o2").getIntExtra("create_order_state", 0));
    }

    @Test
    public void setPasswordResultOtherThanOkFailsTheOrder() {
        // Each row holds the caller, the set_state to answer with, and the pc_error_code the
        // failed order must echo back.
        String[][] answers = {{"s1", "300", "1008"}, {"s2", "600", "1101"}};
        for (String[] answer : answers) {
            // 100008 has nothing bound, so the flow starts another page before it orders. The test
            // never builds that page and answers for it by hand.
            start("100008", answer[0], order("10", "10"));
            Screens.started(app);
            setPasswordAnswers(Integer.parseInt(answer[1]), answer[2]);
            Intent failed = result(answer[0]);
            // Both answers fail the order with 1200 and pass pc_error_code through unchanged.
            assertEquals(1200, failed.getIntExtra("create_order_state", 0));
            assertEquals(answer[2], failed.getStringExtra("pc_error_code"));
        }
    }

    @Test
    public void setPasswordAndBindMobileRoads() {
        // A bound mobile leads to the set-password page (createOrder), a mail to the web page (below),
        // nothing bound to the bind-mobile page, then the set-password page.
        QcoinActivity bind = Screens.next(start("100009", "p2", new Intent()), QcoinActivity.class).get();
        // 100009 has nothing bound, so the first page reached is bind-mobile.
        Screens.type(bind, "请输入手机号", "13700000009");
        Screens.click(bind, "获取验证码");
        // The code is sent by a background request. The test waits until QcoinRoutes has recorded
        // it for this number, then types it.
        Screens.await(() -> QcoinRoutes.sentCode("13700000009") != null);
        Screens.type(bind, "请输入短信验证码", QcoinRoutes.sentCode("13700000009"));
        Screens.click(bind, "确定");
        // A successful bind leads on to set-password, which masks the newly bound number.
        QcoinActivity setPassword = Screens.next(bind, QcoinActivity.class).get();
        assertTrue(Screens.shown(setPassword, "137****0009"));
        Screens.type(setPassword, "请输入手机密码", "123456");
        Screens.type(setPassword, "请再次输入手机密码", "123456");
        Screens.click(setPassword, "确定");
        // With no order asked for, setting the password ends with set_state 300 sent to p2, and
        // both pages finish.
        assertEquals(300, result("p2").getIntExtra("set_state", 0));
        assertTrue(bind.isFinishing() && setPassword.isFinishing());

        // Only binding (no password) and the mobile is bound already.
        QcoinActivity flow = start("100001", "p3", new Intent().putExtra("if_set_password", false));
        assertEquals(300, result("p3").getIntExtra("set_state", 0));
        assertEquals("您已绑定手机", ShadowToast.getTextOfLatestToast());
        assertTrue(flow.isFinishing());
    }

    /** Opens the web page the flow started and lets the page report the bound mobile. */
    private QcoinActivity bindOnWebPage() {
        // The flow's started intent asks for the wap page with a bindMobile URL carrying an rd
        // parameter.
        Intent wap = Screens.started(app);
        assertEquals("wap", wap.getStringExtra("qcoin_page"));
        assertTrue(wap.getStringExtra("url").startsWith("https://uc.example/wap/bindMobile?rd="));
        // Builds the page from that exact intent. The WebView is the second child of the content
        // view, and calling the qcoinpay JavaScript interface does what the page script would do
        // after a successful bind.
        QcoinActivity web = Robolectric.buildActivity(QcoinActivity.class, wap).setup().get();
        ViewGroup content = (ViewGroup) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        Object js = shadowOf((WebView) content.getChildAt(1)).getJavascriptInterface("qcoinpay");
        ((BlankAct.VerifyMailboxCallback) js).bindMobileSuccess();
        return web;
    }

    @Test
    public void mailAccountBindsOnWebPage() {
        // The SDK session's Q/T cookies, set directly (the login is not under test).
        AccountInfo.setQ("q1");
        AccountInfo.setT("t1");
        // 100003 has only a mail address, so the flow goes to the web bind page, which needs the
        // Q/T session set above.
        start("100003", "w1", new Intent());
        bindOnWebPage();
        // After the web bind the flow opens set_password. The SetMPProcessModel it passes keeps
        // the first caller, w1, so the eventual result still reaches w1.
        Intent setPassword = Screens.started(app);
        assertEquals("set_password", setPassword.getStringExtra("qcoin_page"));
        assertEquals("w1", ((SetMPProcessModel) setPassword.getSerializableExtra("model")).caller);

        // Binding only: the web page's success alone ends the flow with 300, and both the flow and
        // the web activity finish.
        QcoinActivity flow = start("100003", "w2", new Intent().putExtra("if_set_password", false));
        QcoinActivity web = bindOnWebPage();
        assertEquals(300, result("w2").getIntExtra("set_state", 0));
        assertTrue(flow.isFinishing() && web.isFinishing());
    }

    @Test
    public void errorsAndBackKey() throws Exception {
        // The account already has a password, so the default set-password request fails with 500
        // and pc_error_code 1101.
        start("100001", "e1", new Intent());
        Intent error = result("e1");
        assertEquals(500, error.getIntExtra("set_state", 0));
        assertEquals("1101", error.getStringExtra("pc_error_code"));

        // No web session (Q/T) for the user centre.
        start("100003", "e2", new Intent().putExtra("if_set_password", false));
        error = result("e2");
        // The mail road fails before any page opens, with 1600, and the error comes in
        // uc_error_code rather than pc_error_code.
        assertEquals(1600, error.getIntExtra("set_state", 0));
        assertEquals("1008", error.getStringExtra("uc_error_code"));

        start("100001", "e3", order("0", "0"));
        assertEquals(1200, result("e3").getIntExtra("create_order_state", 0));

        // A server that answers late, then HTTP 500 with no body.
        CountDownLatch late = new CountDownLatch(1);
        // A loopback server on a free port whose handler blocks until the latch opens, then
        // answers 500 with a response length of -1, which means no body.
        HttpServer bad = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        bad.createContext("/", exchange -> {
            // The reply is still sent after an interrupt, and the interrupt flag is set again for
            // the server thread.
            try {
                late.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        bad.start();
        // Flows started from here on are expected to reach the failing server; the finally block
        // restores base.
        System.setProperty("server.base", "http://127.0.0.1:" + bad.getAddress().getPort());
        try {
            QcoinActivity flow = start("100002", "e4", new Intent());
            // Back is pressed while the request hangs. onKeyDown consumes it, and the flow reports
            // 1500 with pc_error_code 1300 and finishes.
            assertTrue(flow.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            error = result("e4");
            assertEquals(1500, error.getIntExtra("set_state", 0));
            assertEquals("1300", error.getStringExtra("pc_error_code"));
            assertTrue(flow.isFinishing());
            // Releases the held reply, then waits and drains the main looper so any late handling
            // runs. A count of 1 shows that the late reply added no second result.
            late.countDown();
            Thread.sleep(500);
            ShadowLooper.idleMainLooper();
            assertEquals(1, count("e4"));

            // With the latch open, the server answers 500 straight away, and the flow reports 1900
            // with a readable error_msg.
            start("100002", "e5", new Intent());
            error = result("e5");
            assertEquals(1900, error.getIntExtra("set_state", 0));
            assertEquals("设置手机密码请求失败，请稍后重试", error.getStringExtra("error_msg"));
        } finally {
            // Opens the latch again in case an assertion failed first, so that no handler thread
            // stays blocked when the server stops.
            late.countDown();
            System.setProperty("server.base", base);
            bad.stop(0);
        }
    }
}
