package com.qihoo.gamecenter.sdk.login.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.register.dialog.ConfirmDialog;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.suspend.personal.LoginBroadcastHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import standin.AccountRoutes;
import standin.StandInServer;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen (257/258) opened through Matrix: every page against the account stand-in, the
 * back key's page rules, offline login and the confirm dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    /**
     * answers.last() is null until the screen answers its caller, which is how the tests tell that
     * nothing was answered yet.
     */
    private Screens.Answers answers;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void reset() {
        Screens.resetState();
        answers = new Screens.Answers();
    }

    /**
     * Every test opens its screen on a new host with only function_code set.
     */
    private ContainerActivity open(int functionCode) {
        return Screens.open(Screens.host(), new Intent().putExtra("function_code", functionCode), answers).get();
    }

    /** Waits for the login answer: errno 0 with the token now in AccountInfo, the broadcast sent, the screen closed. */
    private void assertSignedIn(Activity screen, String qid) throws Exception {
        // The answer arrives from a request, so the test waits for it before parsing.
        Screens.await(() -> answers.last() != null);
        JSONObject answer = new JSONObject(answers.last());
        assertEquals("ok", answer.getString("errmsg"));
        assertEquals(0, answer.getInt("errno"));
        assertEquals(AccountInfo.getAccessToken(), answer.getJSONObject("data").getString("access_token"));
        assertTrue(AccountInfo.hasLoginState());
        if (qid != null) {
            assertEquals(qid, AccountInfo.getQid());
        }
        // Index 0 is checked, so the login broadcast has to be the first one the application sent.
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(LoginBroadcastHelper.ACTION, broadcast.getAction());
        assertTrue(broadcast.getBooleanExtra("login_success", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordOnThePage() throws Exception {
        // A wrong password is reported on the page itself; the caller gets no answer and the
        // screen stays open for a retry.
        ContainerActivity screen = open(258);
        Screens.type(screen, "手机号/账号", "player360");
        Screens.type(screen, "密码", "wrong");
        Screens.click(screen, "登录");
        Screens.await(() -> Screens.shown(screen, "密码错误"));
        assertNull(answers.last());
        assertFalse(screen.isFinishing());
        Screens.type(screen, "密码", "game2024");
        Screens.click(screen, "登录");
        assertSignedIn(screen, "100001");
    }

    @Test
    public void registerByPhoneThenSetPassword() throws Exception {
        // The suffix is 10000000 plus a number below 90000000, always eight digits, e.g. 0 gives
        // "13710000000", so the number is very unlikely to be registered already.
        String phone = "137" + (10000000 + new Random().nextInt(90000000));
        ContainerActivity screen = open(257);
        Screens.click(screen, "手机号注册");
        Screens.type(screen, "手机号", phone);
        Screens.click(screen, "获取验证码");
        Screens.await(() -> Screens.shown(screen, "验证码已发送至 " + phone));
        Screens.type(screen, "短信验证码", AccountRoutes.sentCode(phone));
        Screens.click(screen, "下一步");
        Screens.await(() -> Screens.shown(screen, "完成注册"));
        Screens.type(screen, "密码（至少6位）", "secret99");
        Screens.click(screen, "完成注册");
        assertSignedIn(screen, null);
        assertFalse(List.of("100001", "100002").contains(AccountInfo.getQid()));
    }

    @Test
    public void findPasswordWithSmsCodeThenReset() throws Exception {
        ContainerActivity screen = open(257);
        Screens.click(screen, "找回密码");
        Screens.type(screen, "绑定的手机号", "13900139000");
        Screens.click(screen, "获取验证码");
        Screens.await(() -> Screens.shown(screen, "验证码已发送至 13900139000"));
        // Appending "0" makes the code wrong, which the page reports before the correct code is
        // entered.
        Screens.type(screen, "短信验证码", AccountRoutes.sentCode("13900139000") + "0");
        Screens.click(screen, "下一步");
        Screens.await(() -> Screens.shown(screen, "验证码错误"));
        Screens.type(screen, "短信验证码", AccountRoutes.sentCode("13900139000"));
        Screens.click(screen, "下一步");
        Screens.await(() -> Screens.shown(screen, "重置密码"));
        Screens.type(screen, "新密码（至少6位）", "test1234");
        Screens.click(screen, "确定");
        assertSignedIn(screen, "100002");
    }

    @Test
    public void oneKeyLogin() throws Exception {
        ContainerActivity screen = open(257);
        // The first click opens the one-key page with its notice, and the same label then starts
        // the sign-in.
        Screens.click(screen, "一键登录");
        assertTrue(Screens.shown(screen, "使用本机账号登录，首次登录将为本机创建账号"));
        Screens.click(screen, "一键登录");
        assertSignedIn(screen, null);
        assertNotEquals("", AccountInfo.getQid());
    }

    @Test
    public void backKeyStepsBackThroughThePagesThenCancels() throws Exception {
        ContainerActivity screen = open(257);
        Screens.click(screen, "找回密码");
        // Back from find-password returns to account login instead of closing the screen.
        screen.onBackPressed();
        assertTrue(Screens.shown(screen, "账号登录"));
        Screens.click(screen, "手机号注册");
        Screens.type(screen, "手机号", "13800138000");
        Screens.click(screen, "获取验证码");
        Screens.await(() -> Screens.shown(screen, "该手机号已注册，是否直接登录？"));
        // Back first closes only the already-registered prompt and leaves the register page in
        // place.
        screen.onBackPressed();
        assertFalse(Screens.shown(screen, "该手机号已注册，是否直接登录？"));
        assertTrue(Screens.shown(screen, "手机号注册"));
        String phone = "136" + (10000000 + new Random().nextInt(90000000));
        Screens.type(screen, "手机号", phone);
        Screens.click(screen, "获取验证码");
        Screens.await(() -> Screens.shown(screen, "短信验证码"));
        // Back from the SMS step returns to the phone page with the typed number kept.
        screen.onBackPressed();
        assertEquals(phone, Screens.find(screen.getWindow().getDecorView(), "手机号", EditText.class).getText().toString());
        screen.onBackPressed();
        assertTrue(Screens.shown(screen, "账号登录"));
        assertNull(answers.last());
        // Only back on the login page itself answers CANCEL (errno -1) and finishes the screen.
        screen.onBackPressed();
        assertEquals(CallbackCodes.ResultCodes.CANCEL, answers.last());
        assertEquals(-1, new JSONObject(answers.last()).getInt("errno"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineLoginKeepsTheSignedInUserElseCancels() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network and no saved sign-in, an offline-capable screen answers CANCEL at
        // once.
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent().putExtra("function_code", 257).putExtra("support_offline", true);
        Activity screen = Screens.open(Screens.host(), intent, answers).get();
        assertEquals(CallbackCodes.ResultCodes.CANCEL, answers.last());
        assertTrue(screen.isFinishing());
        // a user signed in earlier in this run (state set directly)
        AccountInfo.setQt("qt1");
        AccountInfo.setAccessToken("token1");
        // With a token in memory, the screen answers it without going online and switches
        // AccountInfo to offline mode.
        Screens.open(Screens.host(), new Intent(intent), answers);
        assertEquals("{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"access_token\":\"token1\"}}", answers.last());
        assertTrue(AccountInfo.isOfflineMode());
    }

    @Test
    public void offlineLoginAfterARestartAnswersTheLastSignInUntilCleared() throws Exception {
        Intent intent = new Intent().putExtra("function_code", 258).putExtra("support_offline", true);
        ContainerActivity screen = Screens.open(Screens.host(), intent, answers).get();
        Screens.type(screen, "手机号/账号", "player360");
        Screens.type(screen, "密码", "game2024");
        Screens.click(screen, "登录");
        assertSignedIn(screen, "100001");
        String answer = answers.last();
        for (String field : List.of("qid", "qt", "q", "t", "accessToken")) { // a restart: the state in memory is gone
            ReflectionHelpers.setStaticField(AccountInfo.class, field, null);
        }
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // The answer and qid come back even after the in-memory fields were cleared, so the
        // earlier sign-in survives outside those static fields.
        Screens.open(Screens.host(), new Intent(intent), answers);
        assertEquals(answer, answers.last());
        assertEquals("100001", AccountInfo.getQid());
        // After clear nothing is saved, so the offline open falls back to CANCEL.
        AccountInfo.clear();
        Screens.open(Screens.host(), new Intent(intent), answers);
        assertEquals(CallbackCodes.ResultCodes.CANCEL, answers.last());
    }

    @Test
    public void confirmDialogButtonsCloseItThenTellTheirListener() {
        ContainerActivity screen = open(257);
        List<Object> clicked = new ArrayList<Object>();
        ConfirmDialog dialog = new ConfirmDialog(screen, "unused");
        dialog.addMessageView(null, "确定退出登录吗？");
        // With empty text the confirm button keeps its default label "确定", which is clicked
        // further down.
        dialog.setConfirmButton("", v -> clicked.add(v.getTag()));
        dialog.show();
        View content = dialog.getWindow().getDecorView();
        assertTrue(Screens.find(content, "确定退出登录吗？", TextView.class).isShown());
        Button cancel = Screens.find(content, "取消", Button.class);
        // Until setCancelButton is called, no cancel button is visible.
        assertTrue(cancel == null || !cancel.isShown());
        dialog.setCancelButton("不了", v -> clicked.add(v.getTag()));
        // Each button closes the dialog before its listener runs; the recorded tags show cancel is
        // tagged 1 and confirm 2.
        Screens.find(content, "不了", Button.class).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        Screens.find(content, "确定", Button.class).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(1, 2), clicked);
    }
}
