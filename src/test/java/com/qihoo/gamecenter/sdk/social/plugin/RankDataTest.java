package com.qihoo.gamecenter.sdk.social.plugin;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * 521 and 522: rank data for the game through Matrix.execute, against the rank stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RankDataTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @After
    public void reset() {
        AccountInfo.clear();
        AccountInfo.setSupportOffline(false);
    }

    static JSONObject run(int code, String... extras) throws Exception {
        Intent intent = new Intent();
        intent.putExtra("function_code", code);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        final Screens.Answers answers = new Screens.Answers();
        Matrix.execute(RuntimeEnvironment.getApplication(), intent, answers);
        Screens.await(() -> !answers.list.isEmpty());
        return new JSONObject(answers.last());
    }

    @Test
    public void rankData() throws Exception {
        Screens.signIn(RuntimeEnvironment.getApplication(), "player360", "game2024");
        AccountInfo.setSupportOffline(true);
        // 521: everyone with a score, best first, paged; the user's own zero-based rank beside them.
        JSONObject global = run(521, "start", "0", "count", "20");
        JSONArray rows = global.getJSONObject("data").getJSONArray("all");
        assertEquals(20, rows.length());
        assertEquals("100013 星辰", rows.getJSONObject(0).getString("id") + " " + rows.getJSONObject(0).getString("nick"));
        // A row without a nick shows the masked phone; phones are not handed on.
        assertEquals("139****4880", rows.getJSONObject(7).getString("nick"));
        assertFalse(rows.getJSONObject(7).has("phone"));
        assertEquals("15", global.getJSONObject("data").getJSONObject("self").getString("rank"));
        assertEquals(3, run(521, "start", "40", "count", "20").getJSONObject("data").getJSONArray("all").length());
        // 522: the user and 24 friends, lowest first with orderby 0; the second page holds the last 5.
        JSONObject data = run(522, "start", "20", "count", "20", "orderby", "0").getJSONObject("data");
        assertEquals(5, data.getJSONArray("all").length());
        assertEquals("100013", data.getJSONArray("all").getJSONObject(4).getString("id"));
        assertTrue(data.getString("countdown").matches("\\d+天\\d+小时\\d+分钟"));
        assertEquals("{\"errno\":400,\"errmsg\":\"params count data is too small\"}",
                run(522, "start", "0", "count", "10").toString());

        // Offline: the cached page as it came; a page never fetched is "no data found".
        AccountInfo.setOfflineMode(true);
        assertEquals(global.toString(), run(521, "start", "0", "count", "20").toString());
        assertEquals("{\"errno\":0,\"errmsg\":\"no data found\"}", run(522, "start", "0", "count", "20").toString());

        // A token the server does not know.
        AccountInfo.setOfflineMode(false);
        AccountInfo.setAccessToken("expired");
        assertEquals("{\"errno\":4001,\"errmsg\":\"access token invalid\"}", run(521, "start", "0", "count", "20").toString());
    }
}
