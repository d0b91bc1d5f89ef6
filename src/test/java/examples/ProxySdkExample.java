/*
 * Plays one full game session against the proxy SDK. It sets game info and an event listener, runs
 * the activity lifecycle, then does a login, a role entry, a level change, a purchase and an exit,
 * and finally prints the checker's newest report. Each step is triggered through ChannelManager,
 * the player's taps land on the next screen shown, and the test then waits for the event code that
 * step is expected to raise. The listener appends every code to codes, which await polls.
 */
package examples;

import android.app.Activity;

import com.zaltevel.channel.ChannelManager;
import com.zaltevel.channel.UserActions;
import com.zaltevel.common.HTOutListenerBridge;
import com.zaltevel.common.SdkState;
import com.zaltevel.model.HTGameInfo;
import com.zaltevel.model.HTPayInfo;
import com.zaltevel.model.HTPayResult;
import com.zaltevel.model.HTWXBindInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.StandInServer;
import testsupport.Screens;

/**
 * The proxy SDK as a game uses it (README: mvn -B -q test -Dtest=ProxySdkExample), under Robolectric
 * with the server stand-in; UserActions and Screens play the player on the channel SDK's screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxySdkExample {

    /**
     * A synchronized list, because the listener adds codes while await reads them.
     */
    private final List<Integer> codes = Collections.synchronizedList(new ArrayList<Integer>());

    @Test
    public void run() throws Exception {
        StandInServer.start();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelManager sdk = ChannelManager.getInstance();

        // Game info and the listener come before onCreate.
        HTGameInfo info = new HTGameInfo();
        info.name = "泰伦之力";
        info.shortName = "tf";
        // shortName tf is also the name of the report folder that is read at the end.
        SdkState.getInstance().gameInfo = info;
        HTOutListenerBridge.getInstance().init((code, payload) -> {
            System.out.println("event " + code + ": " + (payload instanceof HTPayResult ? ((HTPayResult) payload).message
                    : payload instanceof HTWXBindInfo ? "微信绑定 " + ((HTWXBindInfo) payload).weixinID : payload));
            codes.add(code);
        });
        sdk.onCreate(game);
        sdk.onStart();
        sdk.onResume();

        System.out.println("login: the player signs in as player360");
        // doLogin only brings up the channel login screen; the player signs in there, and event 10
        // is awaited afterwards.
        sdk.doLogin(null);
        UserActions.signIn(Screens.nextScreen(game), "player360", "game2024");
        await(10);

        Map<String, String> role = new HashMap<String, String>();
        role.put("cp_server_id", "1");
        role.put("cp_server_name", "一区");
        role.put("role_id", "1001");
        role.put("role_name", "勇者");
        role.put("role_level", "12");
        role.put("is_new_role", "0");
        sdk.onEnterGame(role);
        // The role must be entered, confirmed by event 60, before the level change is reported.
        await(60);
        sdk.onGameLevelChanged(13);

        System.out.println("pay: 6 元 x 2, the player picks 支付宝 (billing stand-in: unpaid)");
        HTPayInfo pay = new HTPayInfo();
        pay.price = 6f;
        pay.count = 2;
        pay.fixedMoney = 1;
        pay.unitName = "元宝";
        pay.name = "60元宝";
        pay.description = "60个元宝";
        pay.productId = "gold60";
        pay.cpExtendInfo = "order-1";
        // A JSON string of extra role and display fields that travels with the order.
        pay.custom = "{\"user_balance\":0,\"vip_level\":1,\"role_level\":13,\"user_party\":\"星盟\","
                + "\"is_pay_month\":0,\"coin_image_name\":\"gold.png\"}";
        sdk.doPay(pay);
        Screens.click(Screens.nextScreen(game), "支付宝");
        // The player chooses 支付宝 on the pay screen, and the run waits for event 31.
        await(31);

        System.out.println("exit: the player taps 退出游戏");
        sdk.doExit();
        Screens.click(Screens.nextScreen(game), "退出游戏");
        await(40);

        sdk.onPause();
        sdk.onStop();
        // Newest by file name, since newestReport sorts the folder listing and takes its last
        // entry.
        File report = UserActions.newestReport("tf");
        System.out.println("checker report: " + report + "\n" + new String(Files.readAllBytes(report.toPath()), "UTF-8"));
    }

    /**
     * Codes recorded earlier in the run also satisfy the wait, so each step should await a code
     * that no earlier step raised.
     */
    private void await(int code) {
        Screens.await(() -> codes.contains(code));
    }
}
