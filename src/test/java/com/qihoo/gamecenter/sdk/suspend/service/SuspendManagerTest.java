/*
 * Drives the float manager under Robolectric and signs in user 100001 for every test. Each test
 * first clears the static SuspendManager and Matrix state, then starts the manager through
 * Matrix.execute with function code 2053. It then feeds the manager broadcasts, account changes
 * and faked ActivityManager data. The flags helper reads the five red-dot states twice, once from
 * the manager's memory and once from the FloatPrefs file, into a string such as "01000/01000", so
 * one assertion checks both. Broadcasts and timers run on the main looper, so each step idles the
 * looper or polls with Screens.await before it asserts.
 */
package com.qihoo.gamecenter.sdk.suspend.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.config.CookieConfig;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.suspend.personal.LoginBroadcastHelper;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import standin.StandInServer;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The float manager as 2053 (Matrix.execute) starts it. The login state is set in
 * AccountInfo directly; the login success is the broadcast the login screens send.
 */
@RunWith(RobolectricTestRunner.class)
public class SuspendManagerTest {

    private Activity host;
    /**
     * The host's package name is sent as the packagename extra of every broadcast and appended to
     * each FloatPrefs key that flags reads.
     */
    private String pkg;

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void start() {
        // The static manager is cleared first, so the setQid below and startFloat act on a fresh
        // instance rather than one a previous test left behind.
        forget();
        Screens.resetState();
        // Cleared so that pollingTimerReportsStateChanges can tell a value the new manager reports
        // from one an earlier test left.
        SuspendManager.lastPackageName = null;
        host = Screens.host();
        pkg = host.getPackageName();
        // The user is set before the manager starts; flagRulesPerActionAndReset switches to 100002
        // and then back to this id.
        AccountInfo.setQid(host, "100001");
        startFloat();
    }

    /** Drops a float manager that an earlier test (of any class) started. */
    private static void forget() {
        // An instance still held by the static field is reset first, then the field is nulled so
        // getInstance builds a new one.
        SuspendManager instance = ReflectionHelpers.getStaticField(SuspendManager.class, "instance");
        if (instance != null) {
            instance.reset();
        }
        ReflectionHelpers.setStaticField(SuspendManager.class, "instance", null);
        // floatStarted is cleared as well, so the 2053 call in startFloat starts from the same
        // Matrix state in every test.
        ReflectionHelpers.setStaticField(Matrix.class, "floatStarted", false);
    }

    private void startFloat() {
        Screens.Answers answers = new Screens.Answers();
        // Answers collects the callbacks of the 2053 call; idling the looper runs the work the
        // call posts, and exactly one answer must have arrived.
        Matrix.execute(host, new Intent().putExtra("function_code", 2053), answers);
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.list.size());
    }

    private void send(String action) {
        // Each action is "action_" plus the suffix, e.g. "action_receive_new_system_message", and
        // carries the host package; idling delivers it to the receivers before the caller asserts.
        host.sendBroadcast(new Intent("action_" + action).putExtra("packagename", pkg));
        ShadowLooper.idleMainLooper();
    }

    /** Red dots of service, system, wallet, gift, more gifts: in memory for the user, and in prefs. */
    private String flags() {
        SuspendManager m = SuspendManager.getInstance(host);
        // The five in-memory states, in the same order as the pref keys below: service, system
        // message, wallet, gift, more gifts.
        boolean[] on = {m.isServiceEnabled(), m.isFloatMsgEnabled(), m.isWalletEnabled(), m.isGiftEnabled(), m.isMyGiftMoreEnabled()};
        SharedPreferences prefs = host.getSharedPreferences(FloatPrefs.NAME, Context.MODE_PRIVATE);
        String[] keys = {FloatPrefs.SERVICE_MESSAGE, FloatPrefs.SYSTEM_MESSAGE, FloatPrefs.PAY_SALE, FloatPrefs.MY_GIFT, FloatPrefs.MY_GIFT_MORE};
        StringBuilder sb = new StringBuilder();
        for (boolean b : on) {
            sb.append(b ? 1 : 0);
        }
        sb.append('/');
        for (String key : keys) {
            // Each key is the FloatPrefs key with the package name appended, and a missing key
            // reads as false. Example: only the system message set in both gives "01000/01000".
            sb.append(prefs.getBoolean(key + pkg, false) ? 1 : 0);
        }
        return sb.toString();
    }

    private void topTask(String packageName, String className) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, className);
        ActivityManager am = (ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE);
        // Replaces the faked task list with a single task topped by the given component, so a test
        // can put an SDK screen or another app on top.
        shadowOf(am).setTasks(Collections.singletonList(task));
    }

    /** A new system message lights its dot; the message screen (2059) tells there is none new. */
    @Test
    public void messageFlagsFromBroadcasts() {
        // The system-message broadcast lights the second dot in memory and in prefs, and also sets
        // the NEW_MESSAGE and HOST_NEW_MESSAGE prefs for this package.
        send("receive_new_system_message");
        assertEquals("01000/01000", flags());
        SharedPreferences prefs = host.getSharedPreferences(FloatPrefs.NAME, Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean(FloatPrefs.NEW_MESSAGE + pkg, false));
        assertTrue(prefs.getBoolean(FloatPrefs.HOST_NEW_MESSAGE + pkg, false));
        // The login flag and all four tokens are set before the message screen opens; its focus
        // change and the idled looper then lead to every dot clearing.
        CookieConfig.setLoginCalled(true);
        AccountInfo.setQ("q");
        AccountInfo.setT("t");
        AccountInfo.setQt("qt");
        AccountInfo.setAccessToken("token");
        Screens.open(host, new Intent().putExtra("function_code", 2059), null).windowFocusChanged(true);
        ShadowLooper.idleMainLooper();
        assertEquals("00000/00000", flags());
    }

    /** Each action sets or clears its own flags; a user change resets, and 2053 starts it again. */
    @Test
    public void flagRulesPerActionAndReset() {
        // Each pair is an action and the flags expected after it, starting from all clear. Benefit
        // and strategy messages touch no dot, and each receive_ sets one dot.
        // no_new_mygift_message_more clears only the fifth dot (11111 to 11110), and
        // no_new_mygift_message clears the fourth (00010 to 00000).
        String[][] steps = {{"receive_new_benefit_message", "00000/00000"}, {"receive_new_strategy_message", "00000/00000"},
                {"receive_new_service_message", "10000/10000"}, {"receive_new_system_message", "11000/11000"},
                {"receive_new_paysale_message", "11100/11100"}, {"receive_new_mygift_message", "11111/11111"},
                {"no_new_mygift_message_more", "11110/11110"}, {"no_new_service_message", "01110/01110"},
                {"no_new_system_message", "00110/00110"}, {"no_new_paysale_message", "00010/00010"},
                {"no_new_mygift_message", "00000/00000"}, {"receive_new_system_message", "01000/01000"}};
        for (String[] step : steps) {
            send(step[0]);
            // The action is the assertion message, so a failure names the step.
            assertEquals(step[0], step[1], flags());
        }
        // Zeroed first, so the -2 read next can only come from the user change.
        SuspendManager.stateCode = 0;
        AccountInfo.setQid(host, "100002");
        assertEquals(-2, SuspendManager.stateCode);
        assertNull(FloatConfig.getInstance().getHostPackage());
        // After the switch to 100002 the in-memory dots are all off, while the prefs keep the
        // system dot from the last step.
        assertEquals("00000/01000", flags());
        send("receive_new_service_message");
        // While the manager is reset, a service broadcast changes nothing until 2053 starts it
        // again.
        assertEquals("00000/01000", flags());
        startFloat();
        send("receive_new_service_message");
        assertEquals("10000/11000", flags());
        AccountInfo.setQid(host, "100001");
        // Switching back to 100001 leaves only the system dot on in memory, while the prefs keep
        // both dots.
        assertEquals("01000/11000", flags());
    }

    /** Login success while the guide is unchecked: guide request, then 2082 once no SDK screen is on top. */
    @Test
    public void loginSuccessOpensFloatGuide() {
        // An SDK screen of this package is on top, so the guide is held back: one retry happens
        // and no activity starts.
        topTask(pkg, ContainerActivity.class.getName());
        LoginBroadcastHelper.send(host, true);
        SuspendManager manager = SuspendManager.getInstance(host);
        Screens.await(() -> manager.retryCount == 1);
        assertNull(shadowOf(host).peekNextStartedActivity());
        topTask("com.other.app", "com.other.app.Main");
        // With another app on top, advancing the main looper by three seconds lets a later retry
        // open the guide with function code 2082.
        shadowOf(host.getMainLooper()).idleFor(Duration.ofSeconds(3));
        ContainerActivity guide = Screens.nextScreen(host);
        assertEquals(2082, guide.getIntent().getIntExtra("function_code", 0));
        assertTrue(Screens.texts(guide.getWindow().getDecorView()).contains("开启“显示在其他应用的上层”，即可使用悬浮窗"));
        // Clicking the guide's button marks the float as checked in FloatPrefs and finishes the
        // screen.
        Screens.click(guide, "我知道了");
        assertTrue(FloatPrefs.isFloatChecked(host));
        assertTrue(guide.isFinishing());
        // A second login success, with the float already checked, starts no activity.
        LoginBroadcastHelper.send(host, true);
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(host).peekNextStartedActivity());
    }

    /** The PollingTimer FloatConfig runs tells the foreground state when it changes. */
    @Test
    public void pollingTimerReportsStateChanges() {
        // Polling is needed because the timer reports on its own schedule; first it reports the
        // host package as in the foreground.
        Screens.await(() -> pkg.equals(SuspendManager.lastPackageName));
        ActivityManager am = (ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(pkg, 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        // Once the only process is marked IMPORTANCE_CACHED, the next change is reported as an
        // empty package name.
        shadowOf(am).setProcesses(Collections.singletonList(background));
        Screens.await(() -> "".equals(SuspendManager.lastPackageName));
    }
}
