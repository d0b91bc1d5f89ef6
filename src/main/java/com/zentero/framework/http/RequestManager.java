/*
 * Each post registers a new token object under its Context in the shared PENDING map, runs the
 * HTTP exchange on a new thread, and then posts the result to the main looper. There finish
 * removes the token, and the callback runs only if the token was still present, so a cancelAll
 * made before the result arrives suppresses it. The worker and main threads both reach PENDING, so
 * every access to it locks on the map. When the server.base system property is set, it replaces
 * everything in each URL before the path.
 */
package com.zentero.framework.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Runs the framework's form POSTs on background threads and answers on the main looper, keeping
 * each screen's pending requests so that the screen can drop them all (cancelAll).
 */
public final class RequestManager {

    /** The reply of one request: its HTTP status and body, or status -1 and the error text. */
    public interface Callback {
        void onResponse(int status, String body);
    }

    /**
     * A context's entry is removed once its set empties, so the map holds a context only while it
     * has requests outstanding.
     */
    private static final Map<Context, Set<Object>> PENDING = new HashMap<Context, Set<Object>>();

    private RequestManager() {
    }

    public static void post(final Context context, String url, final Map<String, String> headers,
            final RequestParams params, final Callback callback) {
        String base = System.getProperty("server.base");
        if (base != null) {
            url = base + url.substring(url.indexOf('/', url.indexOf("//") + 2));
        }
        final String target = url;
        // The token is compared by identity, so two posts to the same URL from one screen remain
        // separate entries.
        final Object request = new Object();
        synchronized (PENDING) {
            if (!PENDING.containsKey(context)) {
                PENDING.put(context, new HashSet<Object>());
            }
            PENDING.get(context).add(request);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int status;
                String body;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
                    // If either 15-second limit is hit, an IOException is raised and the request
                    // ends in the catch below with status -1.
                    connection.setConnectTimeout(15000);
                    connection.setReadTimeout(15000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    if (headers != null) {
                        for (Map.Entry<String, String> header : headers.entrySet()) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    OutputStream out = connection.getOutputStream();
                    out.write(params.toString().getBytes("UTF-8"));
                    out.close();
                    status = connection.getResponseCode();
                    // Statuses of 400 and above are read from the error stream, which can be null,
                    // and in that case the body is empty.
                    InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    body = in == null ? "" : read(in);
                    connection.disconnect();
                } catch (IOException e) {
                    status = -1;
                    body = e.toString();
                }
                // These are copied into final locals so the main-looper Runnable can capture them.
                final int replyStatus = status;
                final String replyBody = body;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (finish(context, request)) {
                            callback.onResponse(replyStatus, replyBody);
                        }
                    }
                });
            }
        }).start();
    }

    /** Drops the pending requests of this screen: their replies are not delivered. */
    public static void cancelAll(Context context) {
        synchronized (PENDING) {
            PENDING.remove(context);
        }
    }

    /** Ends a request; false when it was cancelled. */
    private static boolean finish(Context context, Object request) {
        synchronized (PENDING) {
            Set<Object> pending = PENDING.get(context);
            // The set is null after cancelAll removed the context, and remove returns false if
            // this token is already gone, so a cancelled reply is dropped either way.
            if (pending == null || !pending.remove(request)) {
                return false;
            }
            if (pending.isEmpty()) {
                PENDING.remove(context);
            }
            return true;
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // The loop stops when read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        // The bytes are decoded as UTF-8 whatever charset the response declares.
        return out.toString("UTF-8");
    }
}
