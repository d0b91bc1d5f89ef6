/*
 * Runs the proxy SDK end to end under Robolectric. start() clears the ChannelManager, SdkState and
 * ExtensionManager singletons. It then registers one Events recorder as the login, logout, pay,
 * exit and WeiXin listener and calls onCreate on a new host activity. Each test then calls
 * ChannelManager entry points, works the screens that Screens.nextScreen returns, and compares the
 * recorded events line by line. ProxyRulesTest reuses start, channel, role and Events, and the
 * checker extension writes a report named after the game's short name when onStop runs.
 */
package com.zaltevel.channel;

import android.app.Activity;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.zaltevel.common.DebugSwitch;
import com.zaltevel.common.HTOutListenerBridge;
import com.zaltevel.common.SdkState;
import com.zaltevel.extension.ExtensionManager;
import com.zaltevel.extension.checker.HTExtension;
import com.zaltevel.listener.HTExitListener;
import com.zaltevel.listener.HTLoginListener;
import com.zaltevel.listener.HTLogoutListener;
import com.zaltevel.listener.HTPayListener;
import com.zaltevel.listener.HTProxyListener;
import com.zaltevel.listener.HTWeiXinListener;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTGameInfo;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTSDKInfo;
import com.zaltevel.model.HTUser;
import com.zaltevel.stats.StatisticsReporter;
import com.zaltevel.stats.UserInfoHandler;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.Screens;

import static com.zaltevel.channel.UserActions.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The proxy SDK through ChannelManager, the channel screens and the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChannelManagerTest {

    /**
     * Set by start() and read by login and by the tests to find the screens each call opens.
     */
    static Activity host;

    /** Every listener event as a line, in arrival order. */
    static final class Events implements HTLoginListener, HTLogoutListener, HTPayListener, HTExitListener,
            HTProxyListener, HTWeiXinListener {
        /**
         * Wrapped so that every add and the copy made in await go through the list's lock.
         */
        final List<String> list = Collections.synchronizedList(new ArrayList<String>());

        public void onHTLoginFailed(HTError e) { add("loginFailed " + e.code); }
        public void onHTLoginCompleted(HTUser u, Map<String, String> m) { add("login " + u.userId + "/" + u.platformUserId); }
        public void onHTLogoutFailed(HTError e) { add("logoutFailed " + e.code); }
        public void onHTLogoutCompleted(HTUser u, Map<String, String> m) { add("logout " + u.userId); }
        public void onHTPayFailed(HTError e) { add("payFailed " + e.code + " " + e.message); }
        public void onHTPayCompleted(HTPayResult r) { add("pay " + r.code); }
        public void onHTThirdPartyExit() { add("exit"); }
        public void onHTGameExit() { add("gameExit"); }
        public void onHTWeiXinBindQueryCompleted(boolean bound, String id, JSONObject data) { add("wx " + bound + " " + id); }
        public void onCallBack(int code, Object payload) {
            // A proxy event is recorded as its code, followed by the HTError's code when the
            // payload is one, e.g. "21 14".
            add(code + (payload instanceof HTError ? " " + ((HTError) payload).code : ""));
        }

        /** Records an event; every listener is called on the main looper. */
        void add(String event) {
            // A listener called off the main looper fails the test inside the call itself.
            assertSame(Looper.getMainLooper(), Looper.myLooper());
            list.add(event);
        }

        /** Waits for as many events as expected, then compares them. */
        void await(String... expected) {
            // Waits only for the count. The full comparison then fails on any missing or reordered
            // event, or on an extra one already recorded.
            Screens.await(() -> list.size() >= expected.length);
            assertEquals(Arrays.asList(expected), new ArrayList<String>(list));
        }
    }

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    /** Fresh SDK singletons; game "tf" with its listeners (not the update listener); onCreate on a new activity. */
    static Events start() throws Exception {
        for (Class<?> type : new Class<?>[] {ChannelManager.class, SdkState.class, ExtensionManager.class}) {
            // Nulled so the next getInstance of each class builds a fresh object; being static,
            // they would otherwise carry one test's listeners and login into the next.
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        AccountInfo.clear();
        HTGameInfo game = new HTGameInfo();
        game.name = "泰伦之力";
        // "tf" is the short name the checker's report is found under in
        // checkerWritesItsReportOnStop.
        game.shortName = "tf";
        SdkState.getInstance().gameInfo = game;
        Events events = new Events();
        ChannelManager manager = ChannelManager.getInstance();
        // The update listener stays unset, and the report's first line warns about it. The other
        // listeners are set before onCreate, since the checker's onCreate line lists the listeners
        // that are missing at that point.
        manager.setLogoinListener(events);
        manager.setLogoutListener(events);
        manager.setPayListener(events);
        manager.setExitListener(events);
        SdkState.getInstance().weiXinListener = events;
        host = Screens.host();
        manager.onCreate(host);
        return events;
    }

    static Qihoo360Channel channel() {
        // The tests rely on onCreate having built a Qihoo360Channel; any other channel fails here
        // with a ClassCastException.
        return (Qihoo360Channel) ChannelManager.getInstance().getChannel();
    }

    /** Logs in on the login screen; the events are cleared after. */
    static void login(Events events, String account, String password) {
        ChannelManager.getInstance().doLogin(null);
        signIn(Screens.nextScreen(host), account, password);
        // Waits for the first event only, then clears the list so the caller's awaits count from
        // zero.
        Screens.await(() -> !events.list.isEmpty());
        events.list.clear();
    }

    static Map<String, String> role(String serverId, String roleId) {
        Map<String, String> role = new HashMap<String, String>();
        role.put("cp_server_id", serverId);
        role.put("cp_server_name", "一区");
        role.put("role_id", roleId);
        role.put("role_name", "勇者");
        // role_level starts at "3" so a later onGameLevelChanged can be seen to replace it.
        role.put("role_level", "3");
        role.put("is_new_role", "0");
        return role;
    }

    static boolean logged(String text) {
        // Matches by prefix among the messages logged under the HTGameProxySDK tag.
        return ShadowLog.getLogsForTag("HTGameProxySDK").stream().anyMatch(item -> item.msg.startsWith(text));
    }

    @Test
    public void startLoadsTheCheckerAndTheChannelId() throws Exception {
        start();
        List<?> handlers = ReflectionHelpers.<List<?>>getField(ExtensionManager.getInstance(), "extensionHandlers");
        // Exactly one extension handler, the HTExtension checker, is loaded by default.
        assertEquals(1, handlers.size());
        assertTrue(handlers.get(0) instanceof HTExtension);
        // The channel id is "360" until sdkInfo carries an extendKey; a second onCreate then
        // reports "qh".
        assertEquals("360", ChannelManager.getInstance().getChannelId());
        SdkState.getInstance().sdkInfo = new HTSDKInfo();
        SdkState.getInstance().sdkInfo.extendKey = "qh";
        ChannelManager.getInstance().onCreate(host);
        assertEquals("qh", ChannelManager.getInstance().getChannelId());
    }

    @Test
    public void loginSignsInOnTheLoginScreenOncePerTwoSeconds() throws Exception {
        Events events = start();
        ChannelManager.getInstance().doLogin(null);
        // The second doLogin comes within two seconds of the first and is throttled, so only one
        // login screen opens and the final assertion finds no further activity.
        ChannelManager.getInstance().doLogin(null);
        ContainerActivity screen = Screens.nextScreen(host);
        assertEquals(257, screen.getIntent().getIntExtra("function_code", 0));
        signIn(screen, "player360", "game2024");
        // The login event carries the user id and the platform user id, both 100001 here, and the
        // channel keeps the account name in userExtras.
        events.await("login 100001/100001");
        assertEquals("游戏玩家", channel().userExtras.get("name"));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void switchAccountEndsTheSessionAndSignsInAgainAndLogoutForgetsTheUser() throws Exception {
        Events events = start();
        login(events, "player360", "game2024");
        ChannelManager.getInstance().switchAccount(null);
        ContainerActivity screen = Screens.nextScreen(host);
        assertEquals(258, screen.getIntent().getIntExtra("function_code", 0));
        signIn(screen, "tester", "test1234");
        // Signing in as another account on the switch screen reports the old user's logout first,
        // then the new login.
        events.await("logout 100001", "login 100002/100002");
        ChannelManager.getInstance().doLogout(null);
        // doLogout adds a third event for the new user and leaves no login state in AccountInfo.
        events.await("logout 100001", "login 100002/100002", "logout 100002");
        assertFalse(AccountInfo.hasLoginState()); // nor kept for an offline login
    }

    @Test
    public void payOrdersThenOpensThePayScreenUnpaid() throws Exception {
        Events events = start();
        login(events, "player360", "game2024");
        HTPayInfo pay = new HTPayInfo();
        pay.price = 6f;
        // Price 6 times count 2 gives the 12.0 that the debug toast names.
        pay.count = 2;
        pay.name = "60元宝";
        DebugSwitch.debugEnabled = true;
        try {
            ChannelManager.getInstance().doPay(pay);
        } finally {
            DebugSwitch.debugEnabled = false;
        }
        ContainerActivity screen = Screens.nextScreen(host);
        assertEquals(1025, screen.getIntent().getIntExtra("function_code", 0));
        // In debug mode the pay screen gets amount "100" rather than the 12.0 total, together with
        // the order number the channel keeps pending.
        assertEquals("100", screen.getIntent().getStringExtra("amount"));
        assertEquals(channel().pendingOrderNumber, screen.getIntent().getStringExtra("app_order_id"));
        assertTrue(ShadowToast.showedToast("当前为Debug模式，选择金额为12.0元，实际充值金额为1元。"));
        Screens.click(screen, "支付宝");
        // Picking a payment option ends without payment and reports pay failure code 21.
        events.await("payFailed 21 支付失败");

        pay.price = 0f;
        ChannelManager.getInstance().doPay(pay);
        // A zero price is refused with a toast before any order is made, so there is no pending
        // order number and no screen.
        Screens.await(() -> ShadowToast.showedToast("订单金额无效"));
        assertNull(channel().pendingOrderNumber);
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void exitAsksOnTheQuitScreen() throws Exception {
        Events events = start();
        ChannelManager.getInstance().doExit();
        // Choosing to continue the game sends nothing. Only the second, confirmed exit reports
        // "exit", and await's exact comparison proves the first exit sent no event.
        Screens.click(Screens.nextScreen(host), "继续游戏");
        ChannelManager.getInstance().doExit();
        Screens.click(Screens.nextScreen(host), "退出游戏");
        events.await("exit");
    }

    @Test
    public void enterGameKeepsTheRoleAndAsksForTheFloatButton() throws Exception {
        start();
        DebugSwitch.debugEnabled = true;
        try {
            ChannelManager.getInstance().onEnterGame(role("1", "1001"));
            // Debug stays on until the float button log line appears, and finally restores it.
            Screens.await(() -> logged("360悬浮按钮显示完成"));
        } finally {
            DebugSwitch.debugEnabled = false;
        }
        ChannelManager.getInstance().onGameLevelChanged(9);
        // The level change replaces role_level "3" with 9, while the other role fields keep the
        // values from onEnterGame.
        assertEquals(Arrays.asList("1", "一区", "1001", "勇者", 9), Arrays.asList(channel().serverId,
                channel().serverName, channel().roleId, channel().roleName, channel().roleLevel));
    }

    @Test
    public void proxyListenerGetsEveryEventAsACode() throws Exception {
        Events events = start();
        HTOutListenerBridge.getInstance().init(events);
        HTOutListenerBridge.getInstance().init(null); // a later init without a listener keeps it
        // With the proxy listener set, each action below reaches events as one code line. Logout
        // without a login gives "21 14", the login screen closed with back gives "11 11", the
        // confirmed exit gives "40" and entering the game gives "60". The list holds exactly these
        // four, so no "exit" or "loginFailed" line arrives through the other listeners.
        ChannelManager.getInstance().doLogout(null);
        ChannelManager.getInstance().doLogin(null);
        Screens.nextScreen(host).onBackPressed();
        ChannelManager.getInstance().doExit();
        Screens.click(Screens.nextScreen(host), "退出游戏");
        ChannelManager.getInstance().onEnterGame(role("1", "1001"));
        events.await("21 14", "11 11", "40", "60");
    }

    @Test
    public void checkerWritesItsReportOnStop() throws Exception {
        start();
        // Only onStart, onResume and onStop follow start(); onStop makes the checker write its
        // report, and the newest report for "tf" is read.
        ChannelManager.getInstance().onStart();
        ChannelManager.getInstance().onResume();
        ChannelManager.getInstance().onStop();
        String report = new String(Files.readAllBytes(UserActions.newestReport("tf").toPath()));
        assertTrue(report, report.startsWith("1.onCreate调用不正确，异常为：\n  onCreate未设置更新监听，请在调用onCreate前设置-警告\n"
                + "2.onPause未调用-警告\n3.onResume调用正常\n4.onStart调用正常\n5.onStop调用正常\n6.onDestroy未调用-警告\n"
                + "7.onRestart未调用-警告\n8.doLogin未调用-错误\n"));
    }

    @Test
    public void statsReportTheRoleAndSendData() throws Exception {
        Events events = start();
        // Server "1" reports the role as bound to a WeiXin id.
        new StatisticsReporter().reportRoleInfo(role("1", "1001"));
        events.await("wx true wx_o6zAJs3k9Qm1");
        new StatisticsReporter().reportRoleInfo(role("2", "1001"));
        // Server "2" reports the role as not bound with an empty id, so the second await sees both
        // lines.
        events.await("wx true wx_o6zAJs3k9Qm1", "wx false ");
        new StatisticsReporter().doSendData("level", role("1", "1001"));
        // The data send shows only in the log, so the test polls for the success message.
        Screens.await(() -> logged("发送数据成功"));
    }

    @Test
    public void userInfoResolvesTheChannelToken() throws Exception {
        Events events = start();
        login(events, "player360", "game2024");
        // The channel's own access token and "nope" are each resolved; the callback records
        // whether its tag is the token it asked about, plus the info it got.
        for (String token : new String[] {ReflectionHelpers.<String>getField(channel(), "accessToken"), "nope"}) {
            new UserInfoHandler().requestUserInfo(Collections.singletonMap("token", token),
                    (tag, info) -> events.list.add(tag.equals(token) + " " + info));
        }
        Screens.await(() -> events.list.size() == 2);
        // The replies may arrive in either order, hence containsAll: the real token yields the
        // name and id, and "nope" yields null.
        assertTrue(events.list.containsAll(Arrays.asList("true {name=游戏玩家, id=100001}", "true null")));
    }
}
