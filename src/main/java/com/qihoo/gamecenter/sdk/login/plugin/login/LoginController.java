package com.qihoo.gamecenter.sdk.login.plugin.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ControllableActivity;
import com.qihoo.gamecenter.sdk.common.http.FormRequest;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.LoginDialog;
import com.qihoo.gamecenter.sdk.login.plugin.request.AccessTokenRequest;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;
import com.qihoo.gamecenter.sdk.suspend.personal.LoginBroadcastHelper;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs the login pages' account-server calls (through FormRequest) and ends every successful login
 * the same way: login state filled, access token fetched, login broadcast, caller answered.
 */
public class LoginController {

    public static final String BASE_URL = "https://login.sdk.example";

    /** A server reply {"errno":..,"errmsg":..,"data":{..}}, on the main thread. */
    public interface ReplyListener {
        void onReply(JSONObject reply);
    }

    private static LoginController instance;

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

    /** The requests need no preparation: FormRequest runs each on its own thread. */
    public void init() {
    }

    /**
     * Posts the form nameValues (name, value, name, value, ...) to the account server's path; a
     * failed request gives {"errno":code,"errmsg":text}.
     */
    public void post(String path, final ReplyListener listener, String... nameValues) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            params.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
        }
        FormRequest.post(activity, BASE_URL + path, params, (code, msg, data) ->
                listener.onReply(data != null ? data : failure(code, msg)));
    }

    /** The server's JSON inside HttpExecutor's envelope; a failed request gives {"errno":state,"errmsg":text}. */
    public static JSONObject parseReply(String envelope) {
        try {
            JSONObject result = new JSONObject(envelope);
            int state = result.optInt("error_code", -1);
            JSONObject content = result.optJSONObject("content");
            if (state == 0 && content != null) {
                return content;
            }
            return failure(state == 0 ? -1 : state, state == 0 ? "服务器返回数据错误" : result.optString("error_msg"));
        } catch (JSONException e) {
            return failure(-1, "服务器返回数据错误");
        }
    }

    private static JSONObject failure(int code, String msg) {
        JSONObject reply = new JSONObject();
        try {
            reply.put("errno", code);
            reply.put("errmsg", msg);
        } catch (JSONException e) {
            // a plain key and value always go in
        }
        return reply;
    }

    /**
     * Signs in the user of a login reply's data (qid, qt, q, t): fetches the access token, then
     * answers the caller and closes the screen. A failure shows on page.
     */
    public void completeLogin(JSONObject data, final LoginDialog page) {
        AccountInfo.setQid(activity, data.optString("qid"));
        AccountInfo.setQt(data.optString("qt"));
        AccountInfo.setQ(data.optString("q"));
        AccountInfo.setT(data.optString("t"));
        AccountInfo.setAccessToken(null);
        new AccessTokenRequest(activity, null, null).request((response, context) -> {
            JSONObject reply = parseReply(response);
            mainHandler.post(() -> {
                String token = reply.optString("access_token");
                if (TextUtils.isEmpty(token)) {
                    page.showMessage(reply.optString("errmsg"));
                    return;
                }
                AccountInfo.setAccessToken(token);
                LoginBroadcastHelper.send(activity, true);
                ((ControllableActivity) activity).execCallback("{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"access_token\":"
                        + JSONObject.quote(token) + "}}");
                activity.finish();
            });
        });
    }
}
