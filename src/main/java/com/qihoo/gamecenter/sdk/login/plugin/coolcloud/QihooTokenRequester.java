/*
 * Posts a sign-in's id and token as a form and turns the reply into a result with an error number,
 * a message and the tokens qt, q and t. A failed request keeps FormRequest's code and message.
 */
package com.qihoo.gamecenter.sdk.login.plugin.coolcloud;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.FormRequest;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Swaps a Qiku sign-in (tuid and its token) for the Qihoo login tokens qt, Q and T. The answer
 * comes on the main thread.
 */
public class QihooTokenRequester {

    static final String URL = "https://login.sdk.example/qiku/token";

    public interface QihooTokenCallback {
        void onResult(QihooTokenResult result);
    }

    public static class QihooTokenResult {
        public String qt;
        public String t;
        public String q;
        public int errno;
        public String errmsg;

        public boolean isSuccess() {
            // Success needs both errno 0 and a non-empty qt, so an errno of 0 with no data still
            // counts as failure.
            return errno == 0 && !TextUtils.isEmpty(qt);
        }
    }

    public static void request(Context context, String accessToken, String qid,
                               final QihooTokenCallback callback) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The id goes out as "tuid" and the access token as "taccesstoken"; the parameter order in
        // the signature differs from the send order.
        params.add(new BasicNameValuePair("tuid", qid));
        params.add(new BasicNameValuePair("taccesstoken", accessToken));
        FormRequest.post(context, URL, params, (code, msg, reply) -> {
            QihooTokenResult result = new QihooTokenResult();
            // With no reply, the transport's code and message are used; a reply without "errno"
            // gives -1.
            result.errno = reply == null ? code : reply.optInt("errno", -1);
            result.errmsg = reply == null ? msg : reply.optString("errmsg");
            // Without a "data" object the three tokens stay null; with one, a missing key gives
            // "".
            JSONObject data = reply == null ? null : reply.optJSONObject("data");
            if (data != null) {
                result.qt = data.optString("qt");
                result.q = data.optString("q");
                result.t = data.optString("t");
            }
            callback.onResult(result);
        });
    }
}
