/*
 * Wraps one Apache DefaultHttpClient that create builds with 20 second connect and read timeouts,
 * an optional user agent and an https scheme on port 443. When the server.base system property is
 * set, execute rewrites each request's scheme and host before sending, so one property moves all
 * traffic to another server. release shuts down the connection manager underneath.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.net.URI;
import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * The one HTTP client under HttpExecutor: timeouts, its own https socket factory per client, and
 * the "server.base" setting applied to every request's URL.
 */
public class SdkHttpClient {

    /**
     * In milliseconds; the same value bounds both connecting and waiting for data.
     */
    private static final int TIMEOUT = 20 * 1000;

    private final DefaultHttpClient client;

    private SdkHttpClient(DefaultHttpClient client) {
        this.client = client;
    }

    public static SdkHttpClient create(String userAgent, Context context) throws Exception {
        return create(userAgent, context, null);
    }

    /**
     * host names the server of the certificate client (the .360.cn hosts); the default trust store
     * serves it as well as any other host.
     */
    public static SdkHttpClient create(String userAgent, Context context, String host) throws Exception {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        if (!TextUtils.isEmpty(userAgent)) {
            HttpProtocolParams.setUserAgent(params, userAgent);
        }
        DefaultHttpClient client = new DefaultHttpClient(params);
        // A null KeyStore gives a factory that checks server certificates against the platform's
        // default trust store; the host argument plays no part in building it.
        SSLSocketFactory factory = new SSLSocketFactory((KeyStore) null);
        // Registering https replaces the default scheme entry, so every https request uses this
        // factory.
        client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", factory, 443));
        return new SdkHttpClient(client);
    }

    public HttpParams getParams() {
        return client.getParams();
    }

    public ClientConnectionManager getConnectionManager() {
        return client.getConnectionManager();
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        String url = request.getURI().toString();
        String base = System.getProperty("server.base");
        if (base != null) {
            url = base + url.substring(url.indexOf('/', url.indexOf("//") + 2));
            ((HttpRequestBase) request).setURI(URI.create(url));
        }
        return client.execute(request);
    }

    public void release() {
        // Shutting down the manager closes its pooled connections.
        client.getConnectionManager().shutdown();
    }
}
