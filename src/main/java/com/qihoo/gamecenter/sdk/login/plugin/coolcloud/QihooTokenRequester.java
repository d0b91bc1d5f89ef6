package com.qihoo.gamecenter.sdk.login.plugin.coolcloud;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.login.plugin.login.LoginController;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Swaps a Qiku sign-in (tuid and its token) for the Qihoo login tokens qt, Q and T. The answer
 * comes on a worker thread.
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
            return errno == 0 && !TextUtils.isEmpty(qt);
        }
    }

    public static void request(final Context context, final String accessToken, final String qid,
                               final QihooTokenCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("tuid", qid));
                params.add(new BasicNameValuePair("taccesstoken", accessToken));
                JSONObject reply = LoginController.parseReply(HttpExecutor.create(context).postForm(URL, params));
                JSONObject data = reply.optJSONObject("data");
                QihooTokenResult result = new QihooTokenResult();
                result.errno = reply.optInt("errno", -1);
                result.errmsg = reply.optString("errmsg");
                if (data != null) {
                    result.qt = data.optString("qt");
                    result.q = data.optString("q");
                    result.t = data.optString("t");
                }
                callback.onResult(result);
            }
        }).start();
    }
}
