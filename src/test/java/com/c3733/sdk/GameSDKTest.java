/*
 * Robolectric tests of the GameSDK singleton's init, login, pay, exit and side calls, including
 * its failure paths. Before each test the singleton and LightBroadcastManager's receivers are
 * cleared and RECORD_AUDIO is granted, so no state carries over between tests. Answers implements
 * every listener and records each callback in order, so one list checks both the outcome and the
 * sequence. Init finishes only when the main looper is idled. The Loader shadow replaces
 * DexLoader.loadCoreApi with a static core, so tests can supply no core or one that throws.
 */
package com.c3733.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.os.Process;

import com.c3733.sdk.core.LocalCore;
import com.c3733.sdk.entity.MetaData;
import com.c3733.sdk.listener.OnExitListener;
import com.c3733.sdk.listener.OnInitListener;
import com.c3733.sdk.listener.OnLoginListener;
import com.c3733.sdk.listener.OnLogoutNotifyListener;
import com.c3733.sdk.listener.OnPaymentListener;
import com.c3733.sdk.params.PayParams;
import com.c3733.sdk.params.RoleInfo;
import com.c3733.sdk.utils.DexLoader;
import com.c3733.sdk.utils.LightBroadcastManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import testsupport.Screens;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The c3733 game SDK through GameSDK.defaultSDK() and its failure branches. */
@RunWith(RobolectricTestRunner.class)
public class GameSDKTest {

    /** Every listener answer, in order. */
    static class Answers implements OnInitListener, OnLoginListener, OnPaymentListener, OnExitListener,
            OnLogoutNotifyListener {
        /**
         * Each entry is the callback name plus its message, if it has one, e.g. "payError
         * SDK尚未初始化完成".
         */
        final List<String> list = new ArrayList<String>();

        public void initSuccess() {
            list.add("initSuccess");
        }

        public void initFailure(String message) {
            list.add("initFailure " + message);
        }

        public void loginError(String message) {
            list.add("loginError " + message);
        }

        public void payError(String message) {
            list.add("payError " + message);
        }

        public void onExit() {
            list.add("onExit");
        }

        public void onLogout() {
            list.add("onLogout");
        }
    }

    /** The core the loader finds: none, or one that throws. */
    @Implements(DexLoader.class)
    public static class Loader {
        /**
         * Static because Robolectric creates the shadow instance itself; tests set it before
         * calling init.
         */
        static SDKInterface core;

        @Implementation
        protected SDKInterface loadCoreApi(Context context) {
            return core;
        }
    }

    final Answers answers = new Answers();
    Activity host;
    GameSDK sdk;

    @Before
    public void setUp() {
        // Clearing the singleton makes defaultSDK build a new GameSDK for this test.
        ReflectionHelpers.setStaticField(GameSDK.class, "instance", null);
        // Emptied so that receivers registered by earlier tests cannot answer into this test's
        // list.
        ReflectionHelpers.<Map<?, ?>>getField(LightBroadcastManager.getInstance(), "receivers").clear();
        // Granted because init answers initFailure without this permission, as
        // initFailsWithoutPermissionOrCore shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        host = Screens.host();
        sdk = GameSDK.defaultSDK();
    }

    void init() {
        sdk.init(host, answers);
        // The init result is posted to the main looper, so it arrives only when the looper is
        // idled.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void initLoadsTheCore() {
        // The first init answers nothing until the looper runs; after that the core is a
        // LocalCore, and a second init answers initSuccess at once.
        sdk.init(host, answers);
        assertTrue(answers.list.isEmpty());
        ShadowLooper.idleMainLooper();
        assertTrue(sdk.core instanceof LocalCore);
        sdk.init(host, answers);
        assertEquals(Arrays.asList("initSuccess", "initSuccess"), answers.list);
    }

    @Test
    public void loginWaitsForInitThenGoesToTheCore() {
        sdk.init(host, answers);
        // A login made before init completes is held and answered after initSuccess, while the
        // later login is answered right away, which gives two identical errors.
        sdk.login(host, answers);
        assertTrue(answers.list.isEmpty());
        ShadowLooper.idleMainLooper();
        sdk.login(host, answers);
        String noLogin = "loginError 登录未完成：没有可用的账号服务";
        assertEquals(Arrays.asList("initSuccess", noLogin, noLogin), answers.list);
    }

    @Test
    public void payNeedsInitThenTheCoreAnswersUnpaid() {
        // A pay made before init is refused straight away; after init, the PayParams form reaches
        // the core and gets its no-payment-service error.
        sdk.pay(host, "p1", 6.0, "钻石", "十颗钻石", "r9", "s1", answers);
        init();
        sdk.pay(host, new PayParams("p1", 6.0, "钻石", "十颗钻石", "r9", "s1"), answers);
        assertEquals(Arrays.asList("payError SDK尚未初始化完成", "initSuccess", "payError 支付未完成：没有可用的支付服务"),
                answers.list);
    }

    @Test
    public void exitLogoutExtendRoleAndMetaData() {
        // An exit before init finishes the host and kills the process, so a fresh host is needed
        // for the rest of the test.
        sdk.exit(host, answers);
        assertTrue(host.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        host = Screens.host();
        MetaData meta = new MetaData();
        // The metadata and logout listener given before init are still in place after it.
        sdk.setMetaData(meta);
        sdk.registerOnLogoutNotifyListener(answers);
        init();
        assertSame(meta, sdk.getMetaData());
        assertSame(host, sdk.getActivityContext());
        assertSame(host.getApplicationContext(), sdk.getContext());
        sdk.logout();
        assertNull(sdk.extend("share", "x"));
        sdk.submitRoleInfo(new RoleInfo());
        // A null RoleInfo is answered by a posted toast, which can only be read after the looper
        // is idled.
        sdk.submitRoleInfo(null);
        ShadowLooper.idleMainLooper();
        assertEquals("游戏角色信息不能为空", ShadowToast.getTextOfLatestToast());
        // After a successful init, exit only calls onExit and leaves the host running.
        sdk.exit(host, answers);
        assertFalse(host.isFinishing());
        assertEquals(Arrays.asList("onExit", "initSuccess", "onLogout", "onExit"), answers.list);
    }

    @Test
    @Config(shadows = Loader.class)
    public void initFailsWithoutPermissionOrCore() throws Exception {
        // With the permission denied, init fails at once with the manifest message; the second
        // init then fails because Loader returns no core.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        sdk.init(host, answers);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Loader.core = null;
        sdk.init(host, answers);
        File libs = new File(DexLoader.getLibsDir(host));
        File cache = new File(host.getCacheDir(), "c3733");
        // The files are created after init is called but before the looper runs, so the deletion
        // checked below comes from the posted failed-load step.
        assertTrue(libs.mkdirs() && cache.mkdirs());
        File[] files = {new File(libs, "update.jar"), new File(libs, "core.jar"), new File(cache, "data")};
        for (File f : files) {
            assertTrue(f.createNewFile());
        }
        ShadowLooper.idleMainLooper();
        for (File f : files) {
            assertFalse(f.exists());
        }
        assertEquals(Arrays.asList("initFailure 请在AndroidManifest.xml中配置android.permission.RECORD_AUDIO权限",
                "initFailure 动态库加载失败"), answers.list);
    }

    @Test
    @Config(shadows = Loader.class)
    public void aThrowingCoreAnswersThroughTheListeners() {
        // A proxy on which every SDKInterface call throws, using the method name as the message.
        Loader.core = (SDKInterface) Proxy.newProxyInstance(SDKInterface.class.getClassLoader(),
                new Class<?>[] {SDKInterface.class}, (proxy, method, args) -> {
                    throw new IllegalStateException(method.getName());
                });
        // Each call that reaches the throwing core reports a load failure through its listener,
        // extend answers null, and exit still finishes the host and kills the process.
        init();
        sdk.login(host, answers);
        sdk.pay(host, "p1", 6.0, "钻石", "十颗钻石", "r9", "s1", answers);
        assertNull(sdk.extend("share"));
        sdk.exit(host, answers);
        assertTrue(host.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(Arrays.asList("initFailure 动态库加载失败", "loginError 动态库加载失败", "payError 动态库加载失败", "onExit"),
                answers.list);
    }
}
