/*
 * Drives function code 257 through Matrix with the ro.build.uiversion property set, so that
 * CoolCloudLoginManager reports itself enabled. It then checks the JSON answer, the stored account
 * and the results of the token check callback. Each test starts from Screens.resetState and a
 * fresh Matrix.init with the property set. The After step blanks the property and calls
 * Matrix.init again, so the manager is initialised without the 360 UI version. The second test
 * swaps in ShadowQikuAccount, whose static error field picks the login outcome and is reassigned
 * before each open.
 */
package com.qihoo.gamecenter.sdk.login.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.coolcloud.uac.android.api.ErrInfo;
import com.coolcloud.uac.android.api.OnResultListener;
import com.coolcloud.uac.android.api.qiku.QikuAccount;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.coolcloud.CoolCloudLoginManager;
import com.qihoo.gamecenter.sdk.login.plugin.coolcloud.QikuTokenCallback;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Qiku sign-in, on when the UI version names 360: 257 through Matrix runs the Qiku account login,
 * the token exchange and the access token; the stored Qiku token is then checked.
 */
@RunWith(RobolectricTestRunner.class)
public class QikuLoginTest {

    /** The Qiku login screen's other outcomes: the user cancels (error null) or it fails with error. */
    @Implements(QikuAccount.class)
    public static class ShadowQikuAccount {
        /**
         * Static because Robolectric creates the shadow instance itself and the test cannot reach
         * it; null means cancel, and any other value is passed to onError.
         */
        static ErrInfo error;

        @Implementation
        protected void login(Activity activity, Bundle params, Handler handler, OnResultListener listener) {
            // The outcome is posted rather than delivered inline, so the listener runs only after
            // login has returned and the handler's looper runs; the test waits for it with
            // Screens.await.
            handler.post(() -> {
                if (error == null) {
                    listener.onCancel();
                } else {
                    listener.onError(error);
                }
            });
        }
    }

    /**
     * JUnit makes a new instance per test, so each test gets its own host and an empty answers
     * collector.
     */
    private final Activity host = Screens.host();
    private final Screens.Answers answers = new Screens.Answers();

    @BeforeClass
    public static void server() throws Exception {
        // Started once for the class; every login and token request in these tests goes to this
        // server.
        StandInServer.start();
    }

    @Before
    public void enable() {
        Screens.resetState();
        // The override must come before Matrix.init, which reads it; the assertion below proves
        // init turned the Qiku path on.
        ShadowSystemProperties.override("ro.build.uiversion", "360UI V2.0");
        Matrix.init(host);
        assertTrue(CoolCloudLoginManager.getInstance().isEnabled());
    }

    @After
    public void disable() {
        // Re-running Matrix.init with an empty version initialises the manager again without the
        // enabled UI version.
        ShadowSystemProperties.override("ro.build.uiversion", "");
        Matrix.init(host);
    }

    private ContainerActivity open(int functionCode) {
        // Opens the container screen with function_code set and the shared answers collector;
        // get() returns the created ContainerActivity.
        return Screens.open(host, new Intent().putExtra("function_code", functionCode), answers).get();
    }

    @Test
    public void qikuLoginAnswersTheAccessTokenThenItsTokenChecksValid() throws Exception {
        // Clearing the private qikuToken field makes the first check run with no token, which is
        // why the first recorded result is false.
        ReflectionHelpers.setField(CoolCloudLoginManager.getInstance(), "qikuToken", null);
        List<Boolean> checks = new ArrayList<Boolean>();
        QikuTokenCallback check = new QikuTokenCallback() {
            @Override
            public void onChecked(boolean valid) {
                checks.add(valid);
            }

            @Override
            public void onFailed(int code, String message) {
                // Any failure callback fails the test, so both checks must end in onChecked.
                throw new AssertionError(code + message);
            }
        };
        // The first check runs before login and is expected to report false.
        CoolCloudLoginManager.getInstance().checkQikuToken(host, check);

        ContainerActivity screen = open(257);
        // The login answers asynchronously, so wait until the collector holds a result.
        Screens.await(() -> answers.last() != null);
        JSONObject answer = new JSONObject(answers.last());
        assertEquals(0, answer.getInt("errno"));
        assertEquals(AccountInfo.getAccessToken(), answer.getJSONObject("data").getString("access_token"));
        assertTrue(AccountInfo.hasLoginState());
        // The qid kept by AccountInfo must equal the tuid saved in the qiku_account preferences.
        assertEquals(host.getSharedPreferences("qiku_account", 0).getString("tuid", null), AccountInfo.getQid());
        assertTrue(screen.isFinishing());

        // After login the same callback sees the new token, so the list becomes [false, true].
        CoolCloudLoginManager.getInstance().checkQikuToken(host, check);
        Screens.await(() -> checks.size() == 2);
        assertEquals(List.of(false, true), checks);
    }

    @Test
    @Config(shadows = ShadowQikuAccount.class)
    public void qikuErrorsRedispatchAndCancelAnswersCancel() throws Exception {
        // For a plain error, the toast shows the code in brackets before the message. The screen
        // finishes and starts a 258 screen that carries the same callback_id, and nothing is
        // answered yet.
        ShadowQikuAccount.error = new ErrInfo(7, "网络异常");
        ContainerActivity screen = open(257);
        Screens.await(screen::isFinishing);
        assertEquals("[7] 网络异常", ShadowToast.getTextOfLatestToast());
        Intent retry = shadowOf(screen).getNextStartedActivity();
        assertEquals(258, retry.getIntExtra("function_code", 0));
        assertEquals(screen.getIntent().getLongExtra("callback_id", 0), retry.getLongExtra("callback_id", -1));
        assertNull(answers.last());

        // 10001: the user chose the 360 account login, so the SDK's own login screen (268) opens
        ShadowQikuAccount.error = new ErrInfo(10001, "");
        // The 10001 code finishes this screen and opens the 268 screen in its place, instead of
        // answering.
        screen = open(257);
        Screens.await(screen::isFinishing);
        ContainerActivity page = Screens.nextScreen(screen);
        assertEquals(268, page.getIntent().getIntExtra("function_code", 0));
        assertTrue(Screens.shown(page, "账号登录"));

        // A null error makes the shadow call onCancel, which answers the CANCEL code string and
        // finishes the screen.
        ShadowQikuAccount.error = null;
        screen = open(257);
        Screens.await(() -> answers.last() != null);
        assertEquals(CallbackCodes.ResultCodes.CANCEL, answers.last());
        assertTrue(screen.isFinishing());
    }
}
