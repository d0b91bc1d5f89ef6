/*
 * Checks the single rules the proxy SDK's jobs rest on by feeding inputs straight to one piece at
 * a time. The pieces are the 360 channel's login, pay and exit reply handlers,
 * ExtensionConfigLoader and ExtensionManager reading an asset file built at run time, the
 * HTExtension checker's report lines, the JsonHelper and MapHelper readers, and SdkState's login
 * throttle. Tests that need listeners call ChannelManagerTest.start() and compare its Events
 * lines. The checker tests clear the singletons themselves and read the report from external
 * storage.
 */
package com.zaltevel.channel;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Environment;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.zaltevel.common.JsonHelper;
import com.zaltevel.common.MapHelper;
import com.zaltevel.common.SdkState;
import com.zaltevel.extension.ExtensionConfigLoader;
import com.zaltevel.extension.ExtensionHandler;
import com.zaltevel.extension.ExtensionManager;
import com.zaltevel.extension.checker.HTExtension;
import com.zaltevel.listener.PayOrderListener;
import com.zaltevel.model.HTError;
import com.zaltevel.model.HTGameInfo;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.stats.PayOrderRequester;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import standin.StandInServer;

import static com.zaltevel.channel.ChannelManagerTest.Events;
import static com.zaltevel.channel.ChannelManagerTest.channel;
import static com.zaltevel.channel.ChannelManagerTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules the proxy SDK's jobs rest on: reply mappings, extension loading, checker lines, readers, throttle. */
@RunWith(RobolectricTestRunner.class)
public class ProxyRulesTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void loginRepliesMapToTheirErrors() throws Exception {
        Events events = start();
        // handleLoginResult is private, so it is called through reflection on the channel that
        // start() built.
        Method handle = Qihoo360Channel.class.getDeclaredMethod("handleLoginResult", String.class);
        handle.setAccessible(true);
        for (String reply : new String[] {"{\"errno\":-1}", "{\"errno\":7}", "{\"errno\":0}", "<html>",
                "{\"errno\":0,\"data\":{\"access_token\":\"unknown\"}}"}) {
            handle.invoke(channel(), reply);
        }
        // Traced in order: errno -1 gives code 11 and errno 7 gives 12. errno 0 without data and
        // text that is not JSON both give 13, and an access token the server does not know gives
        // 12.
        events.await("loginFailed 11", "loginFailed 12", "loginFailed 13", "loginFailed 13", "loginFailed 12");
    }

    @Test
    public void payRepliesAndOrderFailuresMapToTheirCodes() throws Exception {
        Events events = start();
        channel().productInfo = new HTPayInfo();
        for (String reply : new String[] {"{\"error_code\":0}", "{\"error_code\":1}", "{\"error_code\":-1}",
                "{\"error_code\":-2,\"error_msg\":\"余额不足\"}", "{\"error_code\":-2}", "x"}) {
            // Each reply goes straight to the pay callback. error_code 0 completes with code 20, 1
            // fails with 21 and -1 fails with 22. -2 fails with 23 and the server's error_msg,
            // while -2 without a message and non-JSON text both give 13.
            channel().payCallback.onFinished(reply);
        }
        String base = System.getProperty("server.base");
        // server.base points at port 1 on the loopback address, where the order request cannot
        // connect, and is restored in finally; the failure arrives as error 24.
        System.setProperty("server.base", "http://127.0.0.1:1");
        try {
            new PayOrderRequester().requestOrder(new HashMap<String, String>(), new PayOrderListener() {
                public void onError(HTError error) { events.onHTPayFailed(error); }
                public void onOrderCreated(String number, String serverId, JSONObject data) { }
            });
        } finally {
            System.setProperty("server.base", base);
        }
        events.await("pay 20", "payFailed 21 支付失败", "payFailed 22 支付取消", "payFailed 23 余额不足",
                "payFailed 13 数据解析错误", "payFailed 13 数据解析错误", "payFailed 24 创建订单失败，请检查网络");
    }

    @Test
    public void exitIsConfirmedByAnyWhichButZero() throws Exception {
        Events events = start();
        IDispatcherCallback exit = ReflectionHelpers.<IDispatcherCallback>getField(channel(), "exitCallback");
        for (String reply : new String[] {"{\"which\":2}", "{\"which\":0}", "{}", "bad"}) {
            exit.onFinished(reply);
        }
        // Only replies with a which other than zero confirm: which 2 and the empty object each
        // send "exit", while which 0 and unparseable text send nothing. The list is read without
        // waiting, so both exits arrive during the calls.
        assertEquals(Arrays.asList("exit", "exit"), events.list);
    }

    /** Makes SdkState's context read ht_extension_config.json with this text. */
    private static void config(String json) throws Exception {
        File apk = File.createTempFile("config", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/ht_extension_config.json"));
            // The JSON text goes into a zip under assets/ht_extension_config.json, laid out like
            // an APK's assets.
            zip.write(json.getBytes("UTF-8"));
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        Context app = RuntimeEnvironment.getApplication();
        // An AssetManager over that zip backs new Resources built with the app's display metrics
        // and configuration.
        Resources resources = new Resources(assets, app.getResources().getDisplayMetrics(), app.getResources().getConfiguration());
        // The wrapper hands out those Resources, so code reading assets through SdkState.mContext
        // sees only this file.
        SdkState.getInstance().mContext = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    @Test
    public void extensionsLoadOnlyFromAValidConfig() throws Exception {
        config("");
        // Empty text yields null rather than an empty list.
        assertNull(ExtensionConfigLoader.getExtensions());
        config("[{\"name\":\"a\"},1]");
        // Entries without class_name and items that are not objects are dropped, leaving an empty
        // list.
        assertTrue(ExtensionConfigLoader.getExtensions().isEmpty());
        config("[{\"class_name\":\"no.such.Extension\"},{\"name\":\"报告\",\"class_name\":\""
                + HTExtension.class.getName() + "\"}]");
        // Both class_name entries are listed, the second with an empty appId since it gives none.
        // ExtensionManager builds a handler only for the class that exists, so one handler named
        // "报告" remains.
        assertEquals("", ExtensionConfigLoader.getExtensions().get(1).appId);
        List<?> handlers = ReflectionHelpers.<List<?>>getField(new ExtensionManager(), "extensionHandlers");
        assertEquals(1, handlers.size());
        assertEquals("报告", ((ExtensionHandler) handlers.get(0)).extension.name);
        config("[{\"class_name\":\"java.lang.String\"}]");
        try {
            // A class that exists but is not an ExtensionHandler is not skipped: the
            // ClassCastException leaves the ExtensionManager constructor.
            new ExtensionManager();
            fail("a class that is no ExtensionHandler loads");
        } catch (ClassCastException expected) {
        }
    }

    @Test
    public void checkerReportLines() throws Exception {
        // Only ChannelManager and SdkState are cleared and no listener is set, so the report's
        // onCreate line carries the missing-listener warnings and errors.
        for (Class<?> type : new Class<?>[] {ChannelManager.class, SdkState.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        SdkState.getInstance().gameInfo = new HTGameInfo();
        // The short name names the report "rules"; the game name stays empty, which gives the
        // empty-name error on the onCreate line.
        SdkState.getInstance().gameInfo.shortName = "rules";
        HTExtension checker = new HTExtension();
        checker.onCreate(RuntimeEnvironment.getApplication());
        checker.onRestart();
        HTPayInfo pay = new HTPayInfo();
        pay.price = 1f;
        pay.count = 1;
        pay.unitName = "元宝";
        pay.name = pay.description = pay.productId = pay.cpExtendInfo = "p";
        // Every plain field is filled. custom lacks the user party, which is only a warning, and
        // its coin image named just ".png" is still reported as an error.
        pay.custom = "{\"user_balance\":0,\"vip_level\":0,\"role_level\":0,\"is_pay_month\":1,\"coin_image_name\":\".png\"}";
        checker.doPay(pay);
        Map<String, String> role = ChannelManagerTest.role("x", "1001");
        // Server id "x" is not a positive integer, so onEnterGame is reported as an error, while
        // the level change passes.
        checker.onEnterGame(role);
        checker.onGameLevelChanged(3);
        checker.onStop();
        String report = new String(Files.readAllBytes(UserActions.newestReport("rules").toPath()));
        String pass = "调用正常";
        for (String part : new String[] {"1.onCreate调用不正确，异常为：\n  初始化游戏名为空-错误\n"
                + "  onCreate未设置登录监听，请在调用onCreate前设置-警告\n  onCreate未设置登出监听，请在调用onCreate前设置-错误\n",
                "4.onStart未调用-警告\n5.onStop" + pass + "\n", "7.onRestart" + pass + "\n",
                "10.doPay调用不正确，异常为：\n  调用支付未设置支付监听-错误\n"
                + "  自定义信息-用户公会/帮派(custom->HTKeys.KEY_USER_PARTY)为空，没有工会/帮派可不填-警告\n"
                + "  自定义信息-货币图片(custom->HTKeys.KEY_COIN_IMAGE_NAME)不能为空且PNG格式-错误\n11.doExit未调用-错误\n",
                "12.onEnterGame调用不正确，异常为：\n  服务器ID(HTKeys.KEY_CP_SERVER_ID)不能为空且正整形-错误\n",
                "13.onGameLevelChanged" + pass + "\n", "插件版本：1.0Beta"}) {
            // Each part is checked with contains, so only these lines are fixed and the rest of
            // the report may vary.
            assertTrue(report, report.contains(part));
        }
    }

    @Test
    public void checkerWithoutGameInfoAndRecreatedWritesOneListInTheRoot() throws Exception {
        for (Class<?> type : new Class<?>[] {ChannelManager.class, SdkState.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        HTExtension checker = new HTExtension();
        checker.onCreate(RuntimeEnvironment.getApplication());
        checker.onCreate(RuntimeEnvironment.getApplication());
        checker.onStop();
        File[] reports = new File(Environment.getExternalStorageDirectory(), "HTSpadeSDK").listFiles(File::isFile);
        String report = new String(Files.readAllBytes(reports[0].toPath()));
        assertTrue(report, report.contains("13.onGameLevelChanged未调用-错误\n请确认"));
    }

    @Test
    public void readersFallBackToTheirDefaults() throws Exception {
        JSONObject json = new JSONObject("{\"i\":5,\"s\":\"12a\",\"z\":null}");
        // An int reads as 5, and a missing key reads as 0 when no default is given. "12a", a JSON
        // null and a null object all fall back to the default 7.
        assertEquals(Arrays.asList(5, 0, 7, 7, 7), Arrays.asList(JsonHelper.getInt(json, "i"), JsonHelper.getInt(json, "no"),
                JsonHelper.getInt(json, "s", 7), JsonHelper.getInt(json, "z", 7), JsonHelper.getInt(null, "i", 7)));
        // getString turns 5 into "5", returns null for a JSON null and returns the default for a
        // missing key; getJSONObject on a number gives null.
        assertEquals(Arrays.asList("5", null, "d"), Arrays.asList(JsonHelper.getString(json, "i"),
                JsonHelper.getString(json, "z"), JsonHelper.getString(json, "", "d")));
        assertNull(JsonHelper.getJSONObject(json, "i"));
        Map<String, String> map = new HashMap<String, String>();
        map.put("e", "");
        map.put("s", "12a");
        map.put("i", "3");
        // MapHelper treats an empty string as missing only when a default is given, so "e" reads
        // "" alone but "d" with a default.
        assertEquals(Arrays.asList("", "d", "12a", "d"), Arrays.asList(MapHelper.getString(map, "e"),
                MapHelper.getString(map, "e", "d"), MapHelper.getString(map, "s", "d"),
                MapHelper.getString(Collections.<String, String>emptyMap(), "s", "d")));
        // getInt parses "3", gives 0 for a missing key, and gives the default -1 for "12a" and for
        // a null map.
        assertEquals(Arrays.asList(3, 0, -1, -1), Arrays.asList(MapHelper.getInt(map, "i"), MapHelper.getInt(map, "no"),
                MapHelper.getInt(map, "s", -1), MapHelper.getInt(null, "i", -1)));
    }

    @Test
    public void loginIsThrottledToOnePerTwoSeconds() throws Exception {
        SdkState state = new SdkState();
        assertTrue(state.tryAcquire(SdkState.ThrottledMethod.Login));
        // A fresh SdkState grants the first login and refuses one made right after it.
        assertFalse(state.tryAcquire(SdkState.ThrottledMethod.Login));
        long granted = System.currentTimeMillis() - 2500;
        ReflectionHelpers.setField(state, "lastCallTime", granted);
        // Back-dating lastCallTime by 2500 ms puts the last call outside the two-second window, so
        // the login is granted again.
        assertTrue(state.tryAcquire(SdkState.ThrottledMethod.Login));
        granted = System.currentTimeMillis() - 1900;
        ReflectionHelpers.setField(state, "lastCallTime", granted);
        assertFalse(state.tryAcquire(SdkState.ThrottledMethod.Login));
        // 1900 ms is inside the window, so the call is refused, and the refusal leaves
        // lastCallTime at the back-dated value; refused calls do not extend the wait.
        assertEquals(granted, (long) ReflectionHelpers.<Long>getField(state, "lastCallTime"));
    }
}
