/*
 * Checks how function codes sent through Screens.open (a ContainerActivity) or Matrix.execute are
 * gated by login state and then routed. StandInServer is started once for the class, and before
 * each test Screens.resetState runs and the login-called flag is cleared. Each call gets a
 * Screens.Answers that collects the callback strings, and tests compare its last() entry or its
 * whole list. The gate checks three things in a fixed order: the login call, the QT, then the
 * access token. Outside the login code 257, tests set that state directly through setLoginState or
 * the loop in gateMessagesInOrderAndExemptions.
 */
package com.qihoo.gamecenter.sdk.social.plugin;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.CallbackRegistry;
import com.qihoo.gamecenter.sdk.common.SdkPathUtil;
import com.qihoo.gamecenter.sdk.common.config.CookieConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import standin.StandInServer;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Function codes through Matrix, ContainerActivity and SocialDispatcher. Where a
 * job is not the login, the login state is set in AccountInfo directly.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialDispatcherTest {

    /**
     * The answer a minimal screen gives when closed by its close button or by back; tests compare
     * answers.last() or the whole list against it.
     */
    private static final String FINISH = "{\"errno\":0,\"errmsg\":\"finish\"}";
    private Activity host;

    /**
     * Started once per class; the pay screen and the login screen reach this server, so it must be
     * up before any test runs.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /**
     * Runs before every test, so no screen or login state carries over from an earlier test and
     * the login-called flag (the gate's first check) starts false.
     */
    @Before
    public void reset() {
        Screens.resetState();
        CookieConfig.setLoginCalled(false);
        host = Screens.host();
    }

    /** The login state, set directly. */
    private static void setLoginState() {
        // Sets all three values the gate checks, so every gated code passes.
        CookieConfig.setLoginCalled(true);
        AccountInfo.setQt("qt");
        AccountInfo.setAccessToken("token");
    }

    /**
     * Puts the code in the "function_code" extra, launches the screen from host with answers as
     * its callback, and returns the created activity so the caller can check isFinishing.
     */
    private ContainerActivity open(int code, Screens.Answers answers) {
        return Screens.open(host, new Intent().putExtra("function_code", code), answers).get();
    }

    /** A game opens a screen; without a login the gate answers and closes, with one it opens. */
    @Test
    public void opensScreenOnlyWhenSignedIn() {
        // One Answers is shared by both opens, so after the second open last() holds that screen's
        // close answer.
        Screens.Answers answers = new Screens.Answers();
        assertTrue(open(2049, answers).isFinishing());
        assertEquals(String.format(SdkPathUtil.ERROR_FORMAT, "尚未调用登录接口"), answers.last());
        setLoginState();
        ContainerActivity screen = open(2049, answers);
        assertFalse(screen.isFinishing());
        Screens.click(screen, "关闭");
        assertEquals(FINISH, answers.last());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void gateMessagesInOrderAndExemptions() {
        String[] reasons = {"尚未调用登录接口", "SDK无登录状态QT", "SDK无登录状态access_token"};
        for (int i = 0; i < reasons.length; i++) {
            // Each pass adds one more piece of state. With i=0 the flag is false and QT is null,
            // so the first reason fails. With i=1 the flag is true but QT is null. With i=2 the
            // flag and QT are set, but the access token is never set here, so the third reason
            // fails.
            CookieConfig.setLoginCalled(i > 0);
            AccountInfo.setQt(i > 1 ? "qt" : null);
            Screens.Answers screen = new Screens.Answers();
            Screens.Answers task = new Screens.Answers();
            assertTrue(open(2068, screen).isFinishing());
            // Task code 514 runs without a screen; getting the same message as screen code 2068
            // shows the gate covers both paths.
            Matrix.execute(host, new Intent().putExtra("function_code", 514), task);
            String expected = String.format(SdkPathUtil.ERROR_FORMAT, reasons[i]);
            assertEquals(expected, screen.last());
            assertEquals(expected, task.last());
        }
        // a call from inside the SDK skips the gate
        Screens.Answers answers = new Screens.Answers();
        // With is_in_sdk_call the screen opens without login, and no answer is sent at all.
        ContainerActivity inner = Screens.open(host, new Intent().putExtra("function_code", 2068)
                .putExtra("is_in_sdk_call", true), answers).get();
        assertFalse(inner.isFinishing());
        assertTrue(answers.list.isEmpty());
        // the login codes (bit 256) need no login: 257 opens the login screen, its callback wrapped
        Intent login = new Intent().putExtra("function_code", 257);
        ContainerActivity loginScreen = Screens.open(host, login, answers).get();
        assertFalse(loginScreen.isFinishing());
        assertTrue(CookieConfig.isLoginCalled());
        assertTrue(CallbackRegistry.get(login.getLongExtra("callback_id", 0)) instanceof SocialCallbackWrapper);
        loginScreen.onBackPressed();
        // Runs work posted to the main looper, so the back press's finish and answer have happened
        // before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(loginScreen.isFinishing());
        assertTrue(answers.last(), answers.last().contains("\"errno\":-1"));
    }

    /** Bit 1024 goes to the pay dispatcher with the access token. */
    @Test
    public void payBitGetsAccessToken() {
        // 1025 is 1024 + 1, so the pay bit is set. The opened screen's intent carries the access
        // token set here.
        setLoginState();
        Screens.Answers answers = new Screens.Answers();
        ContainerActivity pay = open(1025, answers);
        assertEquals("token", pay.getIntent().getStringExtra("access_token"));
        // the pay screen sends that token to the server, which never issued it
        Screens.await(() -> answers.last() != null);
        assertTrue(answers.last(), answers.last().contains("\"error_code\":-2"));
    }

    /**
     * While a screen for 2049 is open, a second 2049 finishes at once without answering. Once the
     * first finishes, 2049 opens again. A different code, 2068, opens while 2049 is still up.
     * Codes 0 and 9999 finish on the screen path, and 9999 gives no answer on the task path
     * either.
     */
    @Test
    public void repeatAndUnknownCodesFinish() {
        setLoginState();
        Screens.Answers first = new Screens.Answers();
        Screens.Answers second = new Screens.Answers();
        ContainerActivity firstScreen = open(2049, first);
        assertTrue(open(2049, second).isFinishing());
        assertTrue(second.list.isEmpty());
        firstScreen.finish();
        assertFalse(open(2049, second).isFinishing());
        // A second 2049 screen is open at this point, so the refusal of a repeat is per code, not
        // for any open screen.
        assertFalse(open(2068, second).isFinishing());
        Screens.Answers unknown = new Screens.Answers();
        assertTrue(open(0, unknown).isFinishing());
        assertTrue(open(9999, unknown).isFinishing());
        Matrix.execute(host, new Intent().putExtra("function_code", 9999), unknown);
        assertTrue(unknown.list.isEmpty());
    }

    /** Back on a minimal screen answers as its close button does, once. */
    @Test
    public void minimalScreenBackAnswersOnce() {
        setLoginState();
        Screens.Answers answers = new Screens.Answers();
        ContainerActivity screen = open(2057, answers);
        // The second back press must not add a second answer; the singleton list check proves it.
        screen.onBackPressed();
        screen.onBackPressed();
        assertEquals(Collections.singletonList(FINISH), answers.list);
        assertTrue(screen.isFinishing());
    }

    /** Each code only the dispatcher names opens and closes, or answers once. */
    @Test
    public void minimalCodesOpenAndCloseOrAnswer() {
        setLoginState();
        // Each of these opens a screen whose close button answers FINISH and finishes it.
        for (int code : new int[] {526, 529, 2049, 2057, 2068, 2071, 2072, 2073, 2074, 2075, 2076, 2077, 2078, 2079, 2080}) {
            Screens.Answers answers = new Screens.Answers();
            ContainerActivity screen = open(code, answers);
            Screens.click(screen, "关闭");
            assertEquals("code " + code, FINISH, answers.last());
            assertTrue(screen.isFinishing());
        }
        int[] tasks = {514, 515, 516, 517, 517, 518, 523, 532, 2052, 2070};
        for (int i = 0; i < tasks.length; i++) {
            Screens.Answers answers = new Screens.Answers();
            Intent intent = new Intent().putExtra("function_code", tasks[i]);
            // Index 4 is the second 517, so that code is run once without and once with a "phone"
            // extra.
            if (i == 4) {
                intent.putExtra("phone", "13800138000");
            }
            Matrix.execute(host, intent, answers);
            // Exactly one answer per task, and it must carry errno 0.
            assertEquals("code " + tasks[i], 1, answers.list.size());
            assertTrue(answers.last().contains("\"errno\":0"));
        }
    }
}
