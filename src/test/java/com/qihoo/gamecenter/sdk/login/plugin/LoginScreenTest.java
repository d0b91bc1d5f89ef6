package com.qihoo.gamecenter.sdk.login.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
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

    private Screens.Answers answers;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void reset() {
        AccountInfo.clear();
        answers = new Screens.Answers();
    }

    private ContainerActivity open(int functionCode) {
        return Screens.open(Screens.host(), new Intent().putExtra("function_code", functionCode), answers).get();
    }

    /** Waits for the login answer: errno 0 with the token now in AccountInfo, the broadcast sent, the screen closed. */
    private void assertSignedIn(Activity screen, String qid) throws Exception {
        Screens.await(() -> answers.last() != null);
        JSONObject answer = new JSONObject(answers.last());
        assertEquals("ok", answer.getString("errmsg"));
        assertEquals(0, answer.getInt("errno"));
        assertEquals(AccountInfo.getAccessToken(), answer.getJSONObject("data").getString("access_token"));
        assertTrue(AccountInfo.hasLoginState());
        if (qid != null) {
            assertEquals(qid, AccountInfo.getQid());
        }
        Intent broadcast = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(LoginBroadcastHelper.ACTION, broadcast.getAction());
        assertTrue(broadcast.getBooleanExtra("login_success", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void passwordLoginRefusesAWrongPasswordOnThePage() throws Exception {
        ContainerActivity screen = open(258);
        type(screen, "手机号/账号", "player360");
        type(screen, "密码", "wrong");
        click(screen, "登录");
        Screens.await(() -> shown(screen, "密码错误"));
        assertNull(answers.last());
        assertFalse(screen.isFinishing());
        type(screen, "密码", "game2024");
        click(screen, "登录");
        assertSignedIn(screen, "100001");
    }

    @Test
    public void registerByPhoneThenSetPassword() throws Exception {
        String phone = "137" + (10000000 + new Random().nextInt(90000000));
        ContainerActivity screen = open(257);
        click(screen, "手机号注册");
        type(screen, "手机号", phone);
        click(screen, "获取验证码");
        Screens.await(() -> shown(screen, "验证码已发送至 " + phone));
        type(screen, "短信验证码", AccountRoutes.sentCode(phone));
        click(screen, "下一步");
        Screens.await(() -> shown(screen, "完成注册"));
        type(screen, "密码（至少6位）", "secret99");
        click(screen, "完成注册");
        assertSignedIn(screen, null);
        assertFalse(List.of("100001", "100002").contains(AccountInfo.getQid()));
    }

    @Test
    public void findPasswordWithSmsCodeThenReset() throws Exception {
        ContainerActivity screen = open(257);
        click(screen, "找回密码");
        type(screen, "绑定的手机号", "13900139000");
        click(screen, "获取验证码");
        Screens.await(() -> shown(screen, "验证码已发送至 13900139000"));
        type(screen, "短信验证码", AccountRoutes.sentCode("13900139000") + "0");
        click(screen, "下一步");
        Screens.await(() -> shown(screen, "验证码错误"));
        type(screen, "短信验证码", AccountRoutes.sentCode("13900139000"));
        click(screen, "下一步");
        Screens.await(() -> shown(screen, "重置密码"));
        type(screen, "新密码（至少6位）", "test1234");
        click(screen, "确定");
        assertSignedIn(screen, "100002");
    }

    @Test
    public void oneKeyLogin() throws Exception {
        ContainerActivity screen = open(257);
        click(screen, "一键登录");
        assertTrue(shown(screen, "使用本机账号登录，首次登录将为本机创建账号"));
        click(screen, "一键登录");
        assertSignedIn(screen, null);
        assertNotEquals("", AccountInfo.getQid());
    }

    @Test
    public void backKeyStepsBackThroughThePagesThenCancels() throws Exception {
        ContainerActivity screen = open(257);
        click(screen, "找回密码");
        screen.onBackPressed();
        assertTrue(shown(screen, "账号登录"));
        click(screen, "手机号注册");
        type(screen, "手机号", "13800138000");
        click(screen, "获取验证码");
        Screens.await(() -> shown(screen, "该手机号已注册，是否直接登录？"));
        screen.onBackPressed();
        assertFalse(shown(screen, "该手机号已注册，是否直接登录？"));
        assertTrue(shown(screen, "手机号注册"));
        String phone = "136" + (10000000 + new Random().nextInt(90000000));
        type(screen, "手机号", phone);
        click(screen, "获取验证码");
        Screens.await(() -> shown(screen, "短信验证码"));
        screen.onBackPressed();
        assertEquals(phone, ((EditText) find(screen, "手机号", EditText.class)).getText().toString());
        screen.onBackPressed();
        assertTrue(shown(screen, "账号登录"));
        assertNull(answers.last());
        screen.onBackPressed();
        assertEquals(CallbackCodes.ResultCodes.CANCEL, answers.last());
        assertEquals(-1, new JSONObject(answers.last()).getInt("errno"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void offlineLoginKeepsTheSignedInUserElseCancels() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = new Intent().putExtra("function_code", 257).putExtra("support_offline", true);
        Activity screen = Screens.open(Screens.host(), intent, answers).get();
        assertEquals(CallbackCodes.ResultCodes.CANCEL, answers.last());
        assertTrue(screen.isFinishing());
        // a user signed in earlier in this run (state set directly)
        AccountInfo.setQt("qt1");
        AccountInfo.setAccessToken("token1");
        Screens.open(Screens.host(), new Intent(intent), answers);
        assertEquals("{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"access_token\":\"token1\"}}", answers.last());
        assertTrue(AccountInfo.isOfflineMode());
    }

    @Test
    public void confirmDialogButtonsCloseItThenTellTheirListener() {
        ContainerActivity screen = open(257);
        List<Object> clicked = new ArrayList<Object>();
        ConfirmDialog dialog = new ConfirmDialog(screen, "unused");
        dialog.addMessageView(null, "确定退出登录吗？");
        dialog.setConfirmButton("", v -> clicked.add(v.getTag()));
        dialog.show();
        View content = dialog.getWindow().getDecorView();
        assertTrue(find(content, "确定退出登录吗？", TextView.class) != null);
        assertNull(find(content, "取消", Button.class));
        dialog.setCancelButton("不了", v -> clicked.add(v.getTag()));
        ((Button) find(content, "不了", Button.class)).performClick();
        assertFalse(dialog.isShowing());
        dialog.show();
        ((Button) find(content, "确定", Button.class)).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(List.of(1, 2), clicked);
    }

    private static View find(View v, String text, Class<? extends TextView> type) {
        if (type.isInstance(v) && v.isShown() && (text.contentEquals(((TextView) v).getText())
                || v instanceof EditText && text.contentEquals(((TextView) v).getHint()))) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(Activity screen, String text, Class<? extends TextView> type) {
        return find(screen.getWindow().getDecorView(), text, type);
    }

    static boolean shown(Activity screen, String text) {
        return find(screen, text, TextView.class) != null;
    }

    static void click(Activity screen, String text) {
        ((Button) find(screen, text, Button.class)).performClick();
    }

    static void type(Activity screen, String hint, String value) {
        ((EditText) find(screen, hint, EditText.class)).setText(value);
    }
}
