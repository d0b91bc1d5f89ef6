package com.zaltevel.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** Small helpers of the proxy SDK: empty checks, toasts from any thread, query strings. */
public class CommonUtil {

    public static boolean isEmpty(String value) {
        return StringHelper.isEmpty(value);
    }

    /** Shows a short toast on SdkState's context; callable from any thread. */
    public static void showToast(final String message) {
        final Context context = SdkState.getInstance().mContext;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** "k=v&k=v" of the map, the values URL-encoded (UTF-8) when encode is true; null values as "". */
    public static String buildQuery(Map<String, String> params, boolean encode) {
        StringBuilder query = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue() == null ? "" : entry.getValue();
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(entry.getKey()).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
