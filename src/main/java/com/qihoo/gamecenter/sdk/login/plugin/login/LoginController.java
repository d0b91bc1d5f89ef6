package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ControllableActivity;
import com.qihoo.gamecenter.sdk.common.config.CookieConfig;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginDialog;
import com.qihoo.gamecenter.sdk.login.plugin.request.AccessTokenRequest;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.suspend.personal.LoginBroadcastHelper;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the login pages' account-server calls on a worker thread and ends every successful login
 * the same way: login state filled, access token fetched, login broadcast, caller answered.
 */
public class LoginController {

    public static final String BASE_URL = "https://login.sdk.example";

    /** A server reply {"errno":..,"errmsg":..,"data":{..}}, on the main thread. */
    public interface ReplyListener {
        void onReply(JSONObject reply);
    }

    private static LoginController instance;
    private static ExecutorService worker;

    private final Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private LoginController(Activity activity) {
        this.activity = activity;
    }

    public static synchronized LoginController getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new LoginController(activity);
        }
        return instance;
    }

    /** Starts the worker thread the requests run on. */
    public void init() {
        synchronized (LoginController.class) {
            if (worker == null) {
                worker = Executors.newSingleThreadExecutor();
            }
        }
    }

    /** Posts the form nameValues (name, value, name, value, ...) to the account server's path. */
    public void post(final String path, final ReplyListener listener, final String... nameValues) {
        worker.execute(() -> {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            for (int i = 0; i + 1 < nameValues.length; i += 2) {
                params.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
            }
            JSONObject reply = parseReply(HttpExecutor.create(activity).postForm(BASE_URL + path, params));
            mainHandler.post(() -> listener.onReply(reply));
        });
    }

    /** The server's JSON inside HttpExecutor's envelope; a failed request gives {"errno":state,"errmsg":text}. */
    public static JSONObject parseReply(String envelope) {
        JSONObject reply = new JSONObject();
        try {
            JSONObject result = new JSONObject(envelope);
            int state = result.optInt("error_code", -1);
            JSONObject content = result.optJSONObject("content");
            if (state == 0 && content != null) {
                return content;
            }
            reply.put("errno", state == 0 ? -1 : state);
            reply.put("errmsg", state == 0 ? "服务器返回数据错误" : result.optString("error_msg"));
        } catch (JSONException e) {
            // HttpExecutor's envelope is always JSON
        }
        return reply;
    }

    /**
     * Signs in the user of a login reply's data (qid, qt, q, t, nickname, head_image): fetches the
     * access token, then answers the caller and closes the screen. A failure shows on page.
     */
    public void completeLogin(JSONObject data, final LoginDialog page) {
        AccountInfo.setQid(activity, data.optString("qid"));
        AccountInfo.setQt(data.optString("qt"));
        AccountInfo.setQ(data.optString("q"));
        AccountInfo.setT(data.optString("t"));
        AccountInfo.setAccessToken(null);
        CookieConfig.setNickname(data.optString("nickname"));
        CookieConfig.setHeadImage(data.optString("head_image"));
        new AccessTokenRequest(activity, null, null).request((response, context) -> {
            JSONObject reply = parseReply(response);
            mainHandler.post(() -> {
                String token = reply.optString("access_token");
                if (TextUtils.isEmpty(token)) {
                    page.showMessage(reply.optString("errmsg"));
                    return;
                }
                AccountInfo.setAccessToken(token);
                CookieConfig.setLoggedIn(true);
                LoginBroadcastHelper.send(activity, true);
                ((ControllableActivity) activity).execCallback("{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"access_token\":"
                        + JSONObject.quote(token) + "}}");
                activity.finish();
            });
        });
    }
}
