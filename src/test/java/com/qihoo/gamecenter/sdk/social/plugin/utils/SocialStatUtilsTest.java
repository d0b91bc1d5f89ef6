/*
 * Checks SocialStatUtils in two ways. sendApiErrorStat sends a failed-API report to StandInServer;
 * its reply is found in ShadowLog under the tag "Plugin.SocialStatUtils", polled until it appears.
 * extractApiFromUrl is checked for the name it gives login URLs, encrypted passport URLs, plain
 * URLs, and null.
 */
package com.qihoo.gamecenter.sdk.social.plugin.utils;

import com.qihoo.gamecenter.sdk.common.crypto.ContentDecryptor;
import com.qihoo.gamecenter.sdk.common.utils.CryptoUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.URLDecoder;
import java.net.URLEncoder;

import standin.StandInServer;
import testsupport.Screens;

import static org.junit.Assert.assertEquals;

/**
 * The failed-API report reaches the report server (its reply is only logged, so the test
 * reads the log) and the API names extractApiFromUrl makes.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialStatUtilsTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    private static String reportReply() {
        // Scans the tag's log for the "res = {" line and returns the JSON after the prefix, or
        // null while the reply has not been logged yet.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Plugin.SocialStatUtils")) {
            if (item.msg.startsWith("res = {")) {
                return item.msg.substring("res = ".length());
            }
        }
        return null;
    }

    @Test
    public void reportArrives() throws Exception {
        // The reported api drops the query string, so it ends at the path; the error code is
        // passed through as "500".
        SocialStatUtils.sendApiErrorStat(RuntimeEnvironment.getApplication(), "500",
                "http://relation.gamebox.example/11/rank/getall?appid=x&sec=y", "{\"errno\":500}", false);
        Screens.await(() -> reportReply() != null);
        JSONObject data = new JSONObject(reportReply()).getJSONObject("data");
        assertEquals("http://relation.gamebox.example/11/rank/getall", data.getString("api"));
        assertEquals("500", data.getString("errcode"));
    }

    @Test
    public void apiNames() throws Exception {
        // An empty URL with the login flag set gives a fixed name.
        assertEquals("zhushouservicelogin", SocialStatUtils.extractApiFromUrl("", true));
        String passport = "https://passport.sdk.example/api.php?";
        // Builds a parad value by encrypting a query with ContentDecryptor's key, then
        // URL-encoding it. extractApiFromUrl decrypts it and keeps only the method. With the login
        // flag, it adds a type parameter.
        String parad = URLEncoder.encode(CryptoUtils.encrypt("a=1&method=user.login", ContentDecryptor.getKey()), "UTF-8");
        assertEquals("http://login.sdk.example/intf.php?method=user.login&type=zhushouservicelogin",
                api(passport + "x=1&parad=" + parad, true));
        assertEquals("http://login.sdk.example/intf.php?method=user.login", api(passport + "parad=" + parad, false));
        // A passport URL without parad, or with a parad that does not decrypt, comes back
        // unchanged, as does any other URL.
        assertEquals(passport + "x=1", api(passport + "x=1", false));
        assertEquals(passport + "parad=notcipher", api(passport + "parad=notcipher", false));
        assertEquals("http://gc.sdk.example/a/b", api("http://gc.sdk.example/a/b", false));
    }

    /** A report without a URL outside login names no API. */
    @Test
    public void nullUrlOutsideLogin() {
        assertEquals("", SocialStatUtils.extractApiFromUrl(null, false));
    }

    private static String api(String url, boolean login) throws Exception {
        // Decodes the result so the expected URLs can be written in plain form.
        return URLDecoder.decode(SocialStatUtils.extractApiFromUrl(url, login), "UTF-8");
    }
}
