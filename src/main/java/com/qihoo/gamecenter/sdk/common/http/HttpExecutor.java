/*
 * Sends GET and POST requests through the SDK's HTTP client and turns each response into a result
 * string, optionally decrypting the body. Every public request method builds an HttpGet or
 * HttpPost and passes it to executeWithRetry. That method calls executeOnce once and, if the
 * result is not a success and the host cache allows it, once more against a cached IP for the
 * host. executeOnce picks a client, applies any WAP APN proxy, adds default headers and cookies,
 * runs the request, passes the response to a ResponseHandler and wraps the outcome with a numeric
 * state and message. The cookies field is shared state: each response overwrites it, and the next
 * request on the same instance sends it.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.config.CookieConfig;
import com.qihoo.gamecenter.sdk.common.crypto.ContentDecryptor;
import com.qihoo.gamecenter.sdk.common.utils.ApiResult;
import com.qihoo.gamecenter.sdk.common.utils.CryptoUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;
import com.qihoo.gamecenter.sdk.common.util.SystemUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.AbstractVerifier;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * Instances come only from the static factories, because the constructor is private. One instance
 * carries cookies from one call into the next.
 */
public class HttpExecutor {

    /**
     * Needed for the user-agent lookup, connectivity queries, the host cache and every client that
     * executeOnce creates.
     */
    private Context context;
    /**
     * Filled from SystemUtils when the caller passes null or an empty string. addDefaultHeaders
     * adds it only to requests that have no User-Agent header yet.
     */
    private String userAgent;
    /**
     * Replaced by the cookies of every response that executeOnce receives, or by setCookies.
     * getCookieHeader joins them into the Cookie header of later requests.
     */
    private String[] cookies;

    private HttpExecutor(Context ctx, String ua) {
        userAgent = ua;
        context = ctx;
        // TextUtils.isEmpty treats null and "" alike, so create(ctx), which passes null, always
        // takes the system user agent.
        if (TextUtils.isEmpty(userAgent)) {
            userAgent = SystemUtils.getUserAgent(context);
        }
    }

    public static HttpExecutor create(Context ctx) {
        return createWithUserAgent(ctx, null);
    }

    public static HttpExecutor createWithUserAgent(Context ctx, String userAgent) {
        return new HttpExecutor(ctx, userAgent);
    }

    /**
     * With an empty or null key the content is returned unchanged. Otherwise it goes through
     * CryptoUtils.decrypt with that key. The url parameter plays no part in the result.
     */
    private static String decryptContent(String url, String key, String content) {
        Logger.debug("HttpExecutor", "content=", content);
        String retString = content;
        if (!TextUtils.isEmpty(key)) {
            retString = CryptoUtils.decrypt(content, key);
        }
        return retString;
    }


    /**
     * Rewrites the request to reach the host by IP while still presenting the original name. The
     * host text in the URL is replaced by the IP, the Host header keeps the name, and for https
     * the client's hostname verifier maps the IP back to the name. Any failure is only printed,
     * and the request is returned as far as it got.
     */
    private HttpUriRequest redirectToIp(final SdkHttpClient client, final HttpUriRequest request, final String ip) {

        try {
            String url = request.getURI().toURL().toString();
            final String host = request.getURI().getHost();
            String newUrl = url.replace(host, ip);
            Logger.debug("HttpExecutor", "new url: ", newUrl);
            // Only HttpRequestBase exposes setURI. For other request types the URI stays on the
            // host name, but the Host header is still set.
            if (request instanceof HttpRequestBase) {
                ((HttpRequestBase) request).setURI(new URI(newUrl));
            }

            // Servers behind the IP still see the original virtual host through this header.
            request.setHeader("Host", host);
            // The verifier is installed on the socket factory registered for https in this
            // client's scheme registry, so it applies to the connections that client makes.
            if (url.startsWith("https")) {
                Scheme sch = client.getConnectionManager().getSchemeRegistry().getScheme("https");
                SSLSocketFactory factory = (SSLSocketFactory) sch.getSocketFactory();
                // verify the certificate against the original host name instead of the IP
                factory.setHostnameVerifier(new AbstractVerifier() {
                    @Override
                    public void verify(String checkedHost, String[] cns, String[] subjectAlts) throws SSLException {

                        Logger.debug("HttpExecutor", "host: ", checkedHost, " ip: ", ip);

                        // The TLS layer checks against the IP that the connection targets.
                        // Swapping it for the saved host lets the certificate's names be matched
                        // against the real domain.
                        if (ip.equals(checkedHost)) {
                            checkedHost = host;
                        }
                        // The last argument, true, asks AbstractVerifier for its strict subdomain
                        // matching when comparing the host with the certificate names.
                        verify(checkedHost, cns, subjectAlts, true);
                    }
                });
            }

        } catch (Throwable t) {
            t.printStackTrace();
        }
        return request;
    }

    /**
     * Fills in only the headers the request does not already have, so an entity's own Content-Type
     * or a caller's header wins. Because the headers stay on the request object, a second attempt
     * with the same request keeps the Cookie header set on the first.
     */
    private void addDefaultHeaders(HttpUriRequest request) {
        if (!request.containsHeader(HTTP.USER_AGENT)) {
            request.setHeader(HTTP.USER_AGENT, userAgent);
        }
        // For a POST, postEntity has already copied the entity's content type to the request, so
        // this form default mainly applies to GETs and to POSTs without an entity.
        if (!request.containsHeader(HTTP.CONTENT_TYPE)) {
            String contentType = "application/x-www-form-urlencoded";
            Logger.debug("HttpExecutor", "Http Content-Type --> application/x-www-form-urlencoded");
            request.setHeader(HTTP.CONTENT_TYPE, contentType);
        }
        if (!request.containsHeader("Accept-Encoding")) {
            String acceptEncoding = "gzip, deflate";
            Logger.debug("HttpExecutor", "Http Accept-Encoding --> gzip, deflate");
            request.setHeader("Accept-Encoding", acceptEncoding);
        }

        // The header is built before the check, so getCookieHeader and its CookieConfig fallback
        // run even when the request already has a Cookie header.
        String cookie = getCookieHeader();
        if (!request.containsHeader("Cookie") &&
                !TextUtils.isEmpty(cookie)) {
            Logger.debug("HttpExecutor", "Http Cookie --> attached");
            request.setHeader("Cookie", cookie);
        }
    }

    /**
     * Joins the stored cookies so that each ends with exactly one semicolon. For example, ["a=1",
     * "b=2;", "null", ""] gives "a=1;b=2;", because empty entries and the text "null" in any case
     * are skipped. If nothing remains, the value from CookieConfig is used.
     */
    private String getCookieHeader() {
        String httpCookie = "";
        if (cookies != null && cookies.length > 0) {
            for (String cookie : cookies) {
                if (!TextUtils.isEmpty(cookie) && !cookie.equalsIgnoreCase("null")) {
                    if (cookie.endsWith(";")) {
                        httpCookie = httpCookie.concat(cookie);
                    } else {
                        httpCookie = httpCookie.concat(cookie).concat(";");
                    }
                }
            }
        }
        Logger.debug("HttpExecutor", "the attached httpCookie length = ", httpCookie.length());
        if (TextUtils.isEmpty(httpCookie)) {
            httpCookie = CookieConfig.getCookie();
        }
        return httpCookie;
    }

    /**
     * Returns the active network's extra info, which on mobile data is usually the APN name. It is
     * "" when no network is available, and it can be null if the system reports no extra info.
     * Exceptions from the connectivity service are logged and give "".
     */
    private static String getApnName(Context context) {
        String apn = "";
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                apn = networkInfo.getExtraInfo();
            }
        } catch (Exception e) {
            Logger.error("HttpExecutor", e.toString());
        }
        return apn;
    }

    /**
     * Compares the lower-cased APN name against fixed WAP prefixes and returns the matching proxy
     * host on port 80. Any other name, and null or empty input, gives null, which means no proxy
     * is set.
     */
    public static HttpHost getApnProxy(String apn) {
        if (!TextUtils.isEmpty(apn)) {
            Logger.debug("HttpExecutor", "getApnProxy : ", apn);
            apn = apn.toLowerCase();
            if (apn.startsWith("uniwap") || apn.startsWith("3gwap")) {
                return new HttpHost("10.0.0.172", 80);
            } else if (apn.startsWith("cmwap")) {
                return new HttpHost("10.0.0.172", 80);
            } else if (apn.startsWith("ctwap")) {
                return new HttpHost("10.0.0.200", 80);
            }
        }
        return null;
    }

    /**
     * Reads the body as text with no key, so executeOnce tries ContentDecryptor on the result.
     * Redirects are not followed.
     */
    public String get(String url) {
        return getWithOptions(url, new StringResponseHandler(), false, null);
    }

    public String getWithHandler(String url, ResponseHandler rHandler, String key) {
        return getWithOptions(url, rHandler, false, key);
    }

    /**
     * If URL encoding throws, httpGet stays null and is still passed on. executeOnce then reports
     * it as an illegal-argument result rather than throwing to the caller.
     */
    public String getWithOptions(String url, ResponseHandler rHandler, boolean redirect, String key) {
        HttpGet httpGet = null;
        try {
            httpGet = new HttpGet(HttpUtils.encodeUrl(url));
        } catch (Exception e) {
            Logger.error("HttpExecutor", e.toString());
        }
        return executeWithRetry(httpGet, rHandler, redirect, key);
    }

    /**
     * Streams a successful response into savePath. The handler returns "success" or "fail", and
     * executeOnce then processes that string like any other body, so callers receive it inside the
     * wrapped result.
     */
    public String downloadFile(String url, final String savePath) {
        return getWithHandler(url, new ResponseHandler() {
            @Override
            public String handle(HttpResponse response, int code) {
                if (response != null) {
                    boolean fileOK = false;
                    // Only status 200 writes a file. Any other code, or a response whose write
                    // fails, falls through to the deletion below.
                    if (code == HttpStatus.SC_OK) {
                        FileOutputStream fos = null;
                        InputStream in = null;
                        try {
                            File file = new File(savePath);
                            // Missing parent directories are created first. An existing file is
                            // opened with FileOutputStream, which truncates it, so an old download
                            // is overwritten.
                            if (!file.exists()) {
                                File parent = file.getParentFile();
                                if (!parent.exists()) {
                                    parent.mkdirs();
                                }
                                file.createNewFile();
                            }
                            fos = new FileOutputStream(file);
                            byte[] data = new byte[2048];
                            long sum = 0;
                            int n = 0;
                            in = HttpUtils.getContentStream(response.getEntity());
                            // Copies in 2048-byte chunks and counts the bytes in sum, which is
                            // compared below with the declared length.
                            while ((n = in.read(data)) > 0) {
                                fos.write(data, 0, n);
                                sum = sum + n;
                            }
                            // getContentLength is -1 when the server sent no length. For example,
                            // a declared 5000 with 5000 bytes read passes, and a declared 5000
                            // with 3000 read fails unless the body was content-encoded.
                            long size = response.getEntity().getContentLength();

                            // the declared length tells only when sent (-1 if not) and not gzip/deflate encoded (it counts the encoded bytes)
                            if (size == sum || size < 0 || response.getEntity().getContentEncoding() != null) {
                                fileOK = true;
                            }
                        } catch (Exception e) {
                            Logger.error("HttpExecutor", e.toString());
                        } finally {
                            if (in != null) {
                                try {
                                    in.close();
                                } catch (IOException e) {
                                    Logger.error("HttpExecutor", e.toString());
                                }
                            }
                            if (fos != null) {
                                try {
                                    fos.close();
                                } catch (IOException e) {
                                    Logger.error("HttpExecutor", e.toString());
                                }
                            }
                        }
                    }
                    // On failure the file at savePath is removed even if it existed before this
                    // call. A null response returns "fail" without touching the file.
                    if (fileOK) {
                        return "success";
                    } else {
                        // remove an incomplete or stale file
                        try {
                            File file = new File(savePath);
                            if (file.exists()) {
                                file.delete();
                            }
                        } catch (Exception e) {

                        }
                    }
                }
                return "fail";
            }
        }, null);
    }

    /**
     * Same as postFormWithKey with a null key, so the body goes through ContentDecryptor.
     */
    public String postForm(String url, ArrayList<NameValuePair> paramsList) {
        return postFormWithKey(url, paramsList, null);
    }

    /**
     * The pairs are encoded as a UTF-8 form body. If building the entity throws, a null entity is
     * posted, which sends the POST without a body.
     */
    public String postFormWithKey(String url, ArrayList<NameValuePair> paramsList, String key) {
        HttpEntity paramEntity = null;
        try {
            paramEntity = new UrlEncodedFormEntity(paramsList, HTTP.UTF_8);
        } catch (Exception e) {
            Logger.error("HttpExecutor", e.toString());
        }
        return postEntityWithKey(url, paramEntity, key);
    }

    /**
     * The empty key behaves like null here, because executeOnce and decryptContent test it with
     * TextUtils.isEmpty.
     */
    public String post(String url, HttpEntity content) {
        return postEntityWithKey(url, content, "");
    }

    /**
     * The entity's Content-Type header is copied onto the request so that addDefaultHeaders keeps
     * it instead of adding the form default. A null entity, or a failed URL encoding, skips this
     * block.
     */
    public String postEntity(String url, HttpEntity content, ResponseHandler rHandler, boolean redirect, String key) {
        HttpPost httpPost = null;
        try {
            httpPost = new HttpPost(HttpUtils.encodeUrl(url));
        } catch (Exception e) {
            Logger.error("HttpExecutor", e.toString());
        }
        if (httpPost != null && content != null) {
            httpPost.setEntity(content);
            Header contentHeader = content.getContentType();
            String type = "null";
            if (contentHeader != null) {
                type = contentHeader.getValue();
            }
            Logger.debug("HttpExecutor", "doPost --> content type = ", type);
            if (contentHeader != null) {
                httpPost.setHeader(contentHeader);
            }
        }
        return executeWithRetry(httpPost, rHandler, redirect, key);
    }

    public String postEntityWithKey(String url, HttpEntity content, String key) {
        return postEntity(url, content, new StringResponseHandler(), false, key);
    }

    /**
     * A small state machine with at most two attempts. RePost runs a normal attempt. ClearHost
     * retries through the host cache's IP. ApnWapTips and Quit both end the loop, so the returned
     * string is from the last attempt that produced non-empty content.
     */
    public String executeWithRetry(HttpUriRequest request, ResponseHandler rHandler, boolean redirect, String key) {

        String retContent = null;


        int RePost = 1;
        int ClearHost = 2;
        int ApnWapTips = 3;
        int Quit = 4;
        int state = RePost;

        do {
            Logger.debug("HttpExecutor", "state: ", state);
            if (RePost == state) {
                retContent = executeOnce(request, rHandler, redirect, key, false);
                boolean error = true;
                try {
                    // The result of executeOnce is read as JSON. Only error_code 0 with a
                    // non-empty content field counts as success, and anything else, including
                    // unparseable text, leaves error true.
                    if (!TextUtils.isEmpty(retContent)) {
                        JSONObject jsonObject = new JSONObject(retContent);
                        int errorCode = jsonObject.optInt("error_code", -1);
                        String content = jsonObject.optString("content", "");
                        if (errorCode == 0 && !TextUtils.isEmpty(content)) {
                            error = false;
                        }
                    }

                } catch (Throwable t) {
                    t.printStackTrace();
                }
                if (error) {
                    try {
                        HostCache hostCache = HostCache.getInstance(context);
                        URI uri = request.getURI();
                        String url = uri.toURL().toString();
                        // The IP retry happens only for URLs the host cache accepts. If request is
                        // null, getURI throws, the catch below handles it and the loop ends after
                        // one attempt.
                        if (hostCache.canUseHttpDns(url)) {
                            state = ClearHost;
                        } else {
                            state = Quit;
                        }

                    } catch (Throwable t) {
                        t.printStackTrace();
                        state = Quit;
                    }
                } else {
                    state = Quit;
                }
            } else if (ClearHost == state) {
                // The final argument, true, makes executeOnce look up a cached IP. It returns null
                // without sending anything if the cache has none.
                String dnsContent = executeOnce(request, rHandler, redirect, key, true);
                // an empty retry result keeps the first attempt's content
                if (!TextUtils.isEmpty(dnsContent)) {
                    retContent = dnsContent;
                }
                boolean error = true;
                try {
                    if (!TextUtils.isEmpty(dnsContent)) {
                        JSONObject jsonObject = new JSONObject(dnsContent);
                        int errorCode = jsonObject.optInt("error_code", -1);
                        String content = jsonObject.optString("content", "");
                        if (errorCode == 0 && !TextUtils.isEmpty(content)) {
                            error = false;
                        }
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                // A failed IP retry moves to ApnWapTips, which ends the loop on its next pass
                // exactly as Quit does.
                if (error) {
                    state = ApnWapTips;
                } else {
                    state = Quit;
                }

            } else if (ApnWapTips == state) {
                break;
            } else {
                break;
            }

        } while (true);

        return retContent;
    }

    /**
     * Runs one request and always returns the result of ApiResult.build, except in the httpdns
     * case with no cached IP, which returns null. The state is 0 when a response arrived, 1 when
     * execute returned null, 2 for other errors, 3 for SSL, 4 for timeouts, 5 for the WAP hint and
     * 6 for an invalid request.
     */
    public String executeOnce(HttpUriRequest request, ResponseHandler rHandler, boolean redirect, String key, boolean httpdns) {

        String errorMsg = StatusMessages.getMessage(StatusMessages.StatusCode.http_req_fail);

        boolean useCertificate = true;
        boolean pure = false;


        String retContent = null;
        SdkHttpClient httpClient = null;
        // Starts at 1 so that a null response from execute, which throws nothing, is not reported
        // as success.
        int state = 1;
        do {
            try {
                if (request == null || request.getURI() == null) {
                    throw new IllegalArgumentException("the 'request' is invalid");
                }
                // Hosts whose name contains the listed domain get a client created with that host
                // name. All other hosts use the default client, and pure records that choice.
                if (useCertificate && request.getURI().getHost().contains(".360.cn")) {
                    String host = request.getURI().getHost();
                    httpClient = SdkHttpClient.create(null, context, host);
                } else {
                    httpClient = SdkHttpClient.create(null, context);
                    pure = true;
                }
                HttpParams httpParams = httpClient.getParams();
                String apnName = getApnName(context);
                HttpHost apnProxy = getApnProxy(apnName);
                if (apnProxy != null) {
                    httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, apnProxy);  //如果无线网络代理不为空，设置连接参数
                }
                // Applies the redirect flag from the caller, so get and the post helpers, which
                // pass false, do not follow 3xx responses.
                HttpClientParams.setRedirecting(httpParams, redirect);
                // Runs on every attempt, which is why headers added here persist into the IP retry
                // on the same request object.
                addDefaultHeaders(request);
                HttpResponse httpResponse = null;
                String url = request.getURI().toURL().toString();


                if (httpdns) {
                    String ip = HostCache.getInstance(context).getIp(url);
                    // The early return still runs the finally block, so the client created above
                    // is released.
                    if (TextUtils.isEmpty(ip)) {
                        return null;
                    }
                    request = redirectToIp(httpClient, request, ip);
                    Logger.debug("HttpExecutor", "host ip: ", ip);
                }
                int statusCode = -1;
                httpResponse = httpClient.execute(request);
                if (httpResponse != null) {          //响应非空的话，即是解析响应状态码，并获取cookies
                    statusCode = httpResponse.getStatusLine().getStatusCode();
                    Logger.debug("HttpExecutor", "http code: ", statusCode);
                    // Overwrites the stored cookies with this response's cookies. The next call on
                    // this instance sends them through getCookieHeader.
                    cookies = HttpUtils.getCookies(httpResponse);
                    errorMsg = StatusMessages.getMessage(StatusMessages.StatusCode.http_req_success);
                    // Any non-null response counts as state 0, whatever its HTTP status code. The
                    // status is passed on to the handler, which decides what to do with non-200
                    // codes.
                    state = 0;
                }
                Logger.debug("HttpExecutor", "execute --> HttpStatusCode = ", statusCode);
                // With no handler, retContent stays null. The JSON check below then marks the
                // result as illegal.
                if (rHandler != null) {
                    retContent = rHandler.handle(httpResponse, statusCode);//对httpResponse和响应码进行Hander
                    Logger.debug("HttpExecutor", "retContent=", retContent);
                    Logger.debug("HttpExecutor", "url=", url);
                    // Without a key, ContentDecryptor gets a chance to decode the body based on
                    // the URL. An empty decoding result keeps the raw body, so bodies it cannot
                    // handle pass through unchanged.
                    if (TextUtils.isEmpty(key)) {
                        String decodeContent = ContentDecryptor.decrypt(url, retContent);
                        Logger.debug("HttpExecutor", "decry=", decodeContent);
                        if (!TextUtils.isEmpty(decodeContent)) {
                            retContent = decodeContent;
                        }
                        Logger.debug("HttpExecutor", "retContent=", retContent);
                    } else {                        //否则自己作处理
                        retContent = decryptContent(url, key, retContent);
                    }
                }
            } catch (IllegalArgumentException e) {
                errorMsg = StatusMessages.getMessage(StatusMessages.StatusCode.http_illegal_args);
                Logger.error("HttpExecutor", e);
                // Reached when the request or its URI is null, including the case where URL
                // encoding failed and a null request was passed in.
                state = 6;//IllegalArgument
            } catch (SSLException e) {
                errorMsg = StatusMessages.getMessage(StatusMessages.StatusCode.http_ssl_exception);
                Logger.error("HttpExecutor", e);
                state = 3;
            } catch (ConnectTimeoutException e) {
                errorMsg = StatusMessages.getMessage(StatusMessages.StatusCode.http_time_out);
                Logger.error("HttpExecutor", e);
                state = 4;//http_time_out
            } catch (SocketTimeoutException e) {
                errorMsg = StatusMessages.getMessage(StatusMessages.StatusCode.http_time_out);
                Logger.error("HttpExecutor", e);
                state = 4;//http_time_out
            } catch (Throwable e) {
                errorMsg = StatusMessages.getMessage(StatusMessages.StatusCode.http_io_exception);
                Logger.error("HttpExecutor", e);
                // Catches everything not handled above, including null pointers and other runtime
                // errors, and reports them as I/O failures.
                state = 2;//http_io_exception
            } finally {
                // Releases the client on every path, including the early null return, before the
                // loop decides whether to go round again.
                if (httpClient != null) {
                    httpClient.release();
                }
            }
            Logger.debug("HttpExecutor", "useLocalCertificate=", useCertificate);
            Logger.debug("HttpExecutor", "retryNoCertificate=", pure);
            // an SSL failure with the local certificate is reported as such, not retried with the plain client
            if (useCertificate || pure) {
                break;
            }
        } while (true);
        boolean illegalResponse = false;
        // A successful exchange still counts as illegal when the body is empty or is not valid
        // JSON. Every failed state is illegal.
        if (state == 0 && !TextUtils.isEmpty(retContent)) {
            try {
                new JSONObject(retContent);
            } catch (Exception e) {
                illegalResponse = true;
                Logger.error("HttpExecutor", e.toString());
            }
        } else {
            illegalResponse = true;
        }
        // On a WAP network an illegal result is turned into state 5 with the APN hint message,
        // replacing the earlier error state and message. The content is kept.
        if (illegalResponse && SystemUtils.isWapNetwork(context)) {
            state = 5;
            errorMsg = StatusMessages.getMessage(StatusMessages.StatusCode.http_apn_wap_tips);
        }

        Logger.debug("HttpExecutor", "execute()  --> errorCode = ", state + ",  errorMsg = ", errorMsg, ", content = ", retContent);

        // Combines the state, message and content into the string that executeWithRetry then
        // parses for error_code and content.
        return ApiResult.build(state, errorMsg, retContent);
    }

    /**
     * Replaces the cookies used for the next request. Any later response overwrites them again.
     */
    public void setCookies(String[] newCookies) {
        this.cookies = newCookies;
    }

    /**
     * Returns the stored array itself, so changes the caller makes to it are seen by
     * getCookieHeader.
     */
    public String[] getCookies() {
        return cookies;
    }

    /**
     * The key is passed to decryptContent, so ContentDecryptor is skipped when the key is
     * non-empty.
     */
    public String getWithKey(String url, String key) {
        return getWithOptions(url, new StringResponseHandler(), false, key);
    }


    /**
     * Reads the whole entity as a string through HttpUtils. It ignores the status code, so error
     * pages are returned as bodies.
     */
    public static final class StringResponseHandler implements ResponseHandler {
        @Override
        public String handle(HttpResponse response, int code) {
            String content = null;
            InputStream inputStream = null;
            // A null response, which happens when execute returned nothing, yields null. A read
            // failure is logged and also yields null.
            if (response != null) {
                try {
                    inputStream = HttpUtils.getContentStream(response.getEntity());
                    content = HttpUtils.readString(inputStream);
                } catch (Exception e) {
                    Logger.error("HttpExecutor", e.toString());
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                            Logger.error("HttpExecutor", e.toString());
                        }
                    }
                }
            }
            return content;
        }
    }


    /**
     * Receives the response, or null, together with its status code, which is -1 when there was no
     * response. Its return value becomes the body that executeOnce decrypts and checks.
     */
    public interface ResponseHandler {
        String handle(HttpResponse response, int code);
    }

}
