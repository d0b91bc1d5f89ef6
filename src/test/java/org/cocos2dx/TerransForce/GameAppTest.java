/*
 * Tests the game app under Robolectric with two shadows. Native replaces ZaltevelSdkManager's
 * native callBack and records each id, code and message. Channel replaces the channel's role
 * report and records the reporting activity and the new-role flag. Most tests launch the splash,
 * follow it to the game activity, call ZaltevelSdkManager's static entry points, and check the
 * recorded calls after idling the main looper, because callbacks reach the game posted on that
 * looper. The lists and the static exit time are reset before each test, since they are static and
 * would otherwise carry over.
 */
package org.cocos2dx.TerransForce;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.jhgroup.jhhdTest.R;
import com.quicksdk.QuickSDK;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import testsupport.Screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game app: splash to game, the QuickSDK bridge, local notifications, push params. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GameAppTest.Native.class, GameAppTest.Channel.class})
public class GameAppTest {

    // Fourteen pipe-separated fields. The 9th, cp42, comes back as the order id, and the 11th must
    // be an integer (see goodsInfoFieldsAreReadInOrder).
    static final String GOODS = "s1|一区|战神|r9|30|2|500|天盟|cp42|钻石|10|6.0|g7|十颗钻石";

    /** The game's native side: records each callBack. */
    @Implements(ZaltevelSdkManager.class)
    public static class Native {
        /**
         * Static so that the shadow, which Robolectric creates itself, and the test share one
         * list.
         */
        static final List<String> calls = new ArrayList<String>();

        @Implementation
        protected static void callBack(int id, int code, String desc) {
            // Each entry reads like "7 1 登录成功": the function id, the code, then the message.
            calls.add(id + " " + code + " " + desc);
        }
    }

    /** The channel's role report: records who reported and the new-role flag. */
    @Implements(User.class)
    public static class Channel {
        static final List<String> roles = new ArrayList<String>();

        @Implementation
        public void setGameRoleInfo(Activity activity, GameRoleInfo info, boolean isNew) {
            // For example "TerransForce true".
            roles.add(activity.getClass().getSimpleName() + " " + isNew);
        }
    }

    /** An activity whose finish() stops the exit branch before its System.exit. */
    public static class NoExit extends Activity {
        @Override
        public void finish() {
            // The exit test expects this exception as proof that the second press reached finish.
            throw new IllegalStateException("finish");
        }
    }

    @Before
    public void setUp() {
        Native.calls.clear();
        Channel.roles.clear();
        // exitime holds the time of the last back press. At 0, the first press made at 3000 ms of
        // uptime is more than 2000 ms later, so it only toasts.
        ReflectionHelpers.setStaticField(ZaltevelSdkManager.class, "exitime", 0L);
    }

    static <T> T notifier(String name) {
        // Reads a notifier field of the QuickSDK singleton by reflection, so a test can fire its
        // callbacks directly; the return type is inferred from the assignment.
        return ReflectionHelpers.getField(QuickSDK.getInstance(), name);
    }

    /** Launcher splash, then the game activity it starts. */
    static TerransForce game() {
        Activity splash = Robolectric.buildActivity(GameSplashActivity.class).setup().get();
        // Runs whatever the splash posted. After that the splash must be finishing and must have
        // started the game.
        ShadowLooper.idleMainLooper();
        assertTrue(splash.isFinishing());
        TerransForce game = Screens.next(splash, TerransForce.class).get();
        assertEquals(TerransForce.class.getName(), game.getIntent().getComponent().getClassName());
        return game;
    }

    static void pay(String goods) {
        ZaltevelSdkManager.pay(30, 1, 10, 6, "CNY", "钻石", goods, "ext");
    }

    static TFNotificationMessage message(String text, long mark) {
        TFNotificationMessage m = new TFNotificationMessage();
        m.setMessage(text);
        m.setMark(mark);
        return m;
    }

    @Test
    public void startShowsTheGameAndInitsTheChannel() throws Exception {
        // Captures standard output in UTF-8 during launch so the channel's init message can be
        // checked. The finally block restores the real stream even if launch throws.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        TerransForce game;
        try {
            game = game();
        } finally {
            System.setOut(out);
        }
        // The game window keeps the screen on, and the GL surface view singleton is the content
        // view's first child.
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertSame(Cocos2dxGLSurfaceView.getInstance(),
                ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(printed.toString("UTF-8").contains("初始化成功"));
    }

    @Test
    public void signInResultsReachTheGameOnItsThread() throws Exception {
        TerransForce game = game();
        // Sets function id 7, which every later recorded callback carries as its first number.
        ZaltevelSdkManager.init("x", 7);
        ZaltevelSdkManager.login();
        // Login finishes in the background, so the test waits for the first recorded callback.
        Screens.await(() -> !Native.calls.isEmpty());
        // The guest uid stored in the quicksdk_guest preferences is what both user id getters
        // return.
        String uid = game.getSharedPreferences("quicksdk_guest", 0).getString("uid", null);
        assertEquals(uid, ZaltevelSdkManager.getuserid());
        assertEquals(uid, ZaltevelSdkManager.getplatformUserId());
        assertFalse(ZaltevelSdkManager.gettoken().isEmpty());
        assertTrue(ZaltevelSdkManager.startGame());

        LoginNotifier login = notifier("loginNotifier");
        login.onFailed("网络错误", "");
        // The failure is not recorded until the looper is idled, because the callback is posted
        // rather than called directly.
        assertEquals(1, Native.calls.size());
        ShadowLooper.idleMainLooper();
        // Cancel and logout both turn startGame false. Switch account takes the user, platform id
        // and token from the UserInfo and turns it true. onCancel records no callback, as the
        // final list shows.
        login.onCancel();
        assertFalse(ZaltevelSdkManager.startGame());
        ((SwitchAccountNotifier) notifier("switchAccountNotifier")).onSuccess(new UserInfo("u2", "n2", "t2"));
        assertEquals("u2 u2 t2 true", ZaltevelSdkManager.getuserid() + " " + ZaltevelSdkManager.getplatformUserId()
                + " " + ZaltevelSdkManager.gettoken() + " " + ZaltevelSdkManager.startGame());
        ((LogoutNotifier) notifier("logoutNotifier")).onSuccess();
        assertFalse(ZaltevelSdkManager.startGame());
        ShadowLooper.idleMainLooper();
        // The codes are 1, 2, 20 and 3, in call order, and onFailed's message is passed through as
        // the description.
        assertEquals(Arrays.asList("7 1 登录成功", "7 2 网络错误", "7 20 切换账号成功", "7 3 注销成功"), Native.calls);
    }

    @Test
    public void unpaidPurchaseReportsCode6() {
        game();
        // The channel's pay is unavailable, so function 3 receives code 6 with the channel's
        // message after the 支付失败 prefix.
        ZaltevelSdkManager.init("pay", 3);
        pay(GOODS);
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("3 6 支付失败:未支付：渠道支付不可用"), Native.calls);
    }

    @Test
    public void goodsInfoFieldsAreReadInOrder() {
        game();
        final List<String> orders = new ArrayList<String>();
        // Only failures are recorded, keyed by the cp order id that is parsed out of the goods
        // string.
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            public void onSuccess(String sdkOrderID, String cpOrderID, String extras) {
            }

            public void onCancel(String cpOrderID) {
            }

            public void onFailed(String cpOrderID, String message, String trace) {
                orders.add(cpOrderID);
            }
        });
        pay(GOODS);
        assertEquals(Arrays.asList("cp42"), orders);
        // 6.0 in the 11th field is not an integer, so pay throws before any notifier call.
        assertThrows(NumberFormatException.class, () -> pay(GOODS.replace("|10|6.0|", "|6.0|10|")));
        // Drops the 14th field, leaving 13.
        String short13 = GOODS.substring(0, GOODS.lastIndexOf('|'));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> pay(short13));
        // The trailing '|' adds no field, because String.split drops trailing empty strings, so
        // there are still 13 fields.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> pay(short13 + "|"));
        // Neither malformed call reached the notifier.
        assertEquals(1, orders.size());
    }

    /** Only is-new-role "1" is a new role. */
    @Test
    public void enterGameReportsTheRole() {
        game();
        // Each call passes the game activity to the channel. The non-numeric 是 below throws
        // NumberFormatException, so the flag is parsed as an integer.
        for (String isNewRole : new String[] {"1", "0", "2"}) {
            ZaltevelSdkManager.enterGame("s1", "一区", "r9", "战神", "30", isNewRole, "500", "2", "天盟");
        }
        assertThrows(NumberFormatException.class,
                () -> ZaltevelSdkManager.enterGame("s1", "一区", "r9", "战神", "30", "是", "500", "2", "天盟"));
        assertEquals(Arrays.asList("TerransForce true", "TerransForce false", "TerransForce false"), Channel.roles);
    }

    /** The host's clock (uptime) starts near 0: the game has run 3 s before the player presses back. */
    static void exitScreen() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        // Registers a NoExit activity as the one the exit branch finishes.
        ZaltevelSdkManager.init(Robolectric.buildActivity(NoExit.class).setup().get());
    }

    /** The first press toasts; a second press after 2 s toasts again, one within 2 s finishes. */
    @Test
    public void exitToastsThenFinishesOnASecondPressWithinTwoSeconds() {
        exitScreen();
        // At 3000 ms with exitime 0 the gap is over 2000, so the press toasts. At 5001 ms the gap
        // of 2001 toasts again. At 7001 ms the gap of 2000 is within the limit, so the press goes
        // on to finish, which throws.
        ZaltevelSdkManager.loginExit();
        ShadowLooper.idleMainLooper();
        assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
        ShadowSystemClock.advanceBy(Duration.ofMillis(2001));
        ZaltevelSdkManager.loginExit();
        ShadowLooper.idleMainLooper();
        assertEquals(2, ShadowToast.shownToastCount());
        ShadowSystemClock.advanceBy(Duration.ofMillis(2000));
        assertThrows(IllegalStateException.class, ZaltevelSdkManager::loginExit);
    }

    @Test
    public void functionIdAndInfo() {
        game();
        // resultCallback below uses id 7 from init, not the 9 given to setTestFuctionID, as the
        // recorded "7 5" shows.
        assertEquals("desc = x   fuctionid = 7", ZaltevelSdkManager.init("x", 7));
        assertEquals("fuctionid2 = 9", ZaltevelSdkManager.setTestFuctionID(9));
        ZaltevelSdkManager.resultCallback(5, "支付成功");
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("7 5 支付成功"), Native.calls);
        assertEquals("1 1 1 false", ZaltevelSdkManager.getplatformId() + " " + ZaltevelSdkManager.getSDKVersion() + " "
                + ZaltevelSdkManager.getChannelSDKVersion() + " " + ZaltevelSdkManager.isOpenAccelerometer());
    }

    @Test
    public void pushMessagePostsANotificationThatOpensTheGame() {
        TerransForce game = game();
        // A delay of 60 becomes a mark of 60000 on the message handed to the service, which is
        // seconds turned into milliseconds.
        TFNotification.pushMessage("体力已满", 60, 3);
        Intent sent = shadowOf(game).getNextStartedService();
        assertEquals(60000, ((TFNotificationMessage) sent.getSerializableExtra(TFBroadcastReceiver.SER_KEY)).getMark());
        // Creating the service and starting it with that intent posts the notification under the
        // app_name string id.
        Robolectric.buildService(TFNotifitionService.class, sent).create().startCommand(0, 1);
        Notification n = shadowOf(game.getSystemService(NotificationManager.class)).getNotification(R.string.app_name);
        assertEquals("体力已满", n.tickerText);
        assertEquals(R.drawable.icon, n.icon);
        assertEquals(Notification.DEFAULT_SOUND, n.defaults);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // Tapping the notification opens the game activity.
        assertEquals(TerransForce.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void receiverRelaysOnlyARealMessage() {
        Application app = RuntimeEnvironment.getApplication();
        // Sends a plain string extra, then no extra, then a real message. Only the last one starts
        // the service.
        app.sendBroadcast(new Intent(app, TFBroadcastReceiver.class).putExtra(TFBroadcastReceiver.SER_KEY, "体力已满"));
        app.sendBroadcast(new Intent(app, TFBroadcastReceiver.class));
        app.sendBroadcast(new Intent(app, TFBroadcastReceiver.class)
                .putExtra(TFBroadcastReceiver.SER_KEY, message("体力已满", 0)));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("体力已满", ((TFNotificationMessage) started.getSerializableExtra(TFBroadcastReceiver.SER_KEY)).getMessage());
        // There is no second service start, so the first two broadcasts were dropped.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void checkPushStatueTakesOnlyADueFirstEntry() {
        TFNotifitionService service = Robolectric.buildService(TFNotifitionService.class).create().get();
        // The list is static and shared, so messages left by earlier tests are cleared first.
        TFNotifitionService.mMessageList.clear();
        assertFalse(service.checkPushStatue());
        // Only the head of the list is checked, so a far-future head blocks the due entry behind
        // it. Once the head is removed, the due entry is taken, its text is kept in mmessage, and
        // the list is left empty.
        TFNotifitionService.mMessageList.add(message("later", Long.MAX_VALUE));
        TFNotifitionService.mMessageList.add(message("due", 0));
        assertFalse(service.checkPushStatue());
        TFNotifitionService.mMessageList.remove(0);
        assertTrue(service.checkPushStatue());
        assertEquals("due", service.mmessage);
        assertTrue(TFNotifitionService.mMessageList.isEmpty());
    }

    @Test
    public void aboutUsShowsThePushParams() {
        Intent push = new Intent(RuntimeEnvironment.getApplication(), AboutUsActivity.class).putExtra("gift", "g1");
        // The extras are shown as JSON after a ReceiveParams: prefix; with no extras, the page
        // shows "params is null".
        assertEquals("ReceiveParams:{\"gift\":\"g1\"}", text(Robolectric.buildActivity(AboutUsActivity.class, push).setup().get()));
        assertEquals("ReceiveParams:params is null", text(Robolectric.buildActivity(AboutUsActivity.class).setup().get()));
    }

    static String text(Activity activity) {
        // The text view is the content view's first child.
        return ((TextView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getText().toString();
    }
}
