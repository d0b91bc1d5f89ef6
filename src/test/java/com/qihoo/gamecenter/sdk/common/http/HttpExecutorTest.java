package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.qihoo.gamecenter.sdk.common.crypto.ContentDecryptor;
import com.qihoo.gamecenter.sdk.common.utils.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.GZIPOutputStream;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/**
 * HttpExecutor against the server stand-in, and the state codes of its reply envelope.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpExecutorTest {

    /**
     * Set once per class by StandInServer.start, and written back after every test by restoreBase.
     */
    private static String base;
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void server() throws Exception {
        base = StandInServer.start();
    }

    @After
    public void restoreBase() {
        // Tests point the property at their own servers, so without this a later test would reach
        // a closed port.
        System.setProperty(StandInServer.PROPERTY, base);
    }

    /** Sign in by form POST, get the access token with the Q/T cookies, a keyed GET, a download. */
    @Test
    public void formCookiesKeyedGetAndDownload() throws Exception {
        AccountInfo.clear(); // no session cookie left by earlier tests
        ArrayList<NameValuePair> form = new ArrayList<NameValuePair>();
        form.add(new BasicNameValuePair("account", "player360"));
        form.add(new BasicNameValuePair("password", "game2024"));
        // postForm answers the envelope as text; error_code 0 with the user under content.data
        // means the sign-in succeeded.
        JSONObject login = new JSONObject(HttpExecutor.create(context).postForm("https://login.sdk.example/user/login", form));
        assertEquals(0, login.getInt("error_code"));
        JSONObject user = login.getJSONObject("content").getJSONObject("data");
        assertEquals("100001", user.getString("qid"));

        String tokenUrl = "https://login.sdk.example/oauth/access_token?app_id=x";
        // Without the Q and T cookies, the token request gets errno 4010 inside content.
        JSONObject refused = new JSONObject(HttpExecutor.create(context).get(tokenUrl));
        assertEquals(4010, refused.getJSONObject("content").getInt("errno"));
        HttpExecutor http = HttpExecutor.create(context);
        // Cookies are set per executor instance, so only this http carries the session.
        http.setCookies(new String[] {"Q=" + user.getString("q"), "T=" + user.getString("t")});
        String token = new JSONObject(http.get(tokenUrl)).getJSONObject("content").getString("access_token");

        String key = "k3y4test";
        // sec is the query encrypted with ContentDecryptor's key and contains key, the same value
        // then passed to getWithKey.
        String sec = CryptoUtils.encrypt("access_token=" + token + "&sdkver=1.1.8&qid=100001&key=" + key, ContentDecryptor.getKey());
        JSONObject rank = new JSONObject(http.getWithKey("http://relation.gamebox.example/11/rank/getall?appid=x&start=0&count=20&sec="
                + URLEncoder.encode(sec, "UTF-8"), key));
        assertEquals(0, rank.getInt("error_code"));
        assertEquals("100001", rank.getJSONObject("content").getJSONObject("data").getJSONObject("self").getString("id"));

        File file = new File(context.getCacheDir(), "avatars/100001.png");
        String avatar = "http://img.ranking.example/rank/avatar/";
        // Success and failure both answer an envelope, with content set to "success" or "fail".
        assertEquals("success", new JSONObject(http.downloadFile(avatar + "100001.png", file.getPath())).getString("content"));
        assertNotNull(BitmapFactory.decodeFile(file.getPath()));
        assertEquals("fail", new JSONObject(http.downloadFile(avatar + "nobody.png", file.getPath())).getString("content"));
        // A failed download leaves no file behind, even though the path was written to earlier.
        assertFalse(file.exists());
    }

    /** A download sent gzip encoded (the default Accept-Encoding asks for it) or chunked without a length is kept whole. */
    @Test
    public void gzipAndChunkedDownloads() throws Exception {
        // Port 0 lets the system pick a free port, and only the loopback address is bound.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // A path ending in ".gz" gets a gzip body with Content-Encoding set; any other path is
            // sent chunked, because a length of 0 tells the JDK server to use chunked transfer.
            boolean gzip = exchange.getRequestURI().getPath().endsWith(".gz");
            try (OutputStream out = gzip ? new GZIPOutputStream(body) : body) {
                out.write(new byte[5000]);
            }
            if (gzip) {
                exchange.getResponseHeaders().set("Content-Encoding", "gzip");
            }
            exchange.sendResponseHeaders(200, gzip ? body.size() : 0);
            body.writeTo(exchange.getResponseBody());
            exchange.close();
        });
        server.start();
        System.setProperty(StandInServer.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            for (String name : new String[] {"a.gz", "b.bin"}) {
                File file = new File(context.getCacheDir(), name);
                assertEquals("success", new JSONObject(HttpExecutor.create(context).downloadFile("http://cdn.example/" + name, file.getPath())).getString("content"));
                // 5000 bytes on disk in both cases shows the gzip body was decoded and the chunked
                // body was read to its end.
                assertEquals(5000, file.length());
            }
        } finally {
            server.stop(0);
        }
    }

    /** 6 bad request, 2 I/O (refused), 3 SSL (a plain reply to https), 4 timeout (20 s): envelopes without content. */
    @Test
    public void failureStates() throws Exception {
        // An unparseable host gives state 6 before any connection is tried.
        assertState(6, "请求参数错误", "http://[bad/x");
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Binding and then closing leaves a port with no listener, so the connection is refused
        // and the state is 2.
        ServerSocket closed = new ServerSocket(0, 1, loopback);
        closed.close();
        System.setProperty(StandInServer.PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        assertState(2, "网络异常，请检查网络", "http://gc.sdk.example/x");
        // The socket answers a TLS handshake with plain HTTP text, so the https request fails with
        // state 3.
        try (ServerSocket plain = new ServerSocket(0, 1, loopback)) {
            new Thread(() -> {
                try (Socket socket = plain.accept()) {
                    socket.getOutputStream().write("HTTP/1.1 400 Bad Request\r\n\r\n".getBytes());
                } catch (Exception e) {
                    // the test's assertion tells
                }
            }).start();
            System.setProperty(StandInServer.PROPERTY, "https://127.0.0.1:" + plain.getLocalPort());
            assertState(3, "安全连接失败", "https://float.sdk.example/float/guide");
        }
        // The socket accepts into its backlog but never replies, so the request ends in state 4
        // after the timeout.
        try (ServerSocket silent = new ServerSocket(0, 1, loopback)) {
            System.setProperty(StandInServer.PROPERTY, "http://127.0.0.1:" + silent.getLocalPort());
            assertState(4, "网络连接超时", "http://gc.sdk.example/x");
        }
    }

    /**
     * The whole envelope is the assertion message, so a wrong code shows the full reply; a failure
     * envelope must have no content key.
     */
    private void assertState(int state, String message, String url) throws Exception {
        JSONObject reply = new JSONObject(HttpExecutor.create(context).get(url));
        assertEquals(reply.toString(), state, reply.getInt("error_code"));
        assertEquals(message, reply.getString("error_msg"));
        assertFalse(reply.has("content"));
    }
}
