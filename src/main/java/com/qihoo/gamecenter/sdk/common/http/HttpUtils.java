package com.qihoo.gamecenter.sdk.common.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * URL, body and cookie helpers of HttpExecutor.
 */
public class HttpUtils {

    /** Percent-encodes (as UTF-8) every character a URL may not carry as it is, e.g. spaces and Chinese. */
    public static String encodeUrl(String url) {
        StringBuilder sb = new StringBuilder();
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            int c = b & 0xFF;
            if (c > 0x20 && c < 0x7F && "\"<>\\^`{|}".indexOf(c) < 0) {
                sb.append((char) c);
            } else {
                sb.append(String.format("%%%02X", c));
            }
        }
        return sb.toString();
    }

    /** The body, unpacked when the server sent it gzip or deflate encoded. */
    public static InputStream getContentStream(HttpEntity entity) throws IOException {
        InputStream in = entity.getContent();
        Header encoding = entity.getContentEncoding();
        String name = encoding == null ? "" : encoding.getValue().toLowerCase();
        if (name.contains("gzip")) {
            return new GZIPInputStream(in);
        }
        if (name.contains("deflate")) {
            return new InflaterInputStream(in);
        }
        return in;
    }

    public static String readString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** The "name=value" part of each Set-Cookie header of the response. */
    public static String[] getCookies(HttpResponse response) {
        Header[] headers = response.getHeaders("Set-Cookie");
        String[] cookies = new String[headers.length];
        for (int i = 0; i < headers.length; i++) {
            String value = headers[i].getValue();
            int end = value.indexOf(';');
            cookies[i] = end < 0 ? value : value.substring(0, end);
        }
        return cookies;
    }
}
