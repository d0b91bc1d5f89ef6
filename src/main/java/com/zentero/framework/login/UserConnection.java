package com.zentero.framework.login;

import android.content.Context;
import android.net.Uri;

import com.zentero.framework.http.RequestManager;
import com.zentero.framework.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Talks to the user centre: asks it for a one-time login token (rd) for the signed-in user, and
 * builds the address that opens a user-centre web page already signed in with that token.
 */
public class UserConnection {

    /** Told the session with its rd filled, or the user centre's error. */
    public interface LoginCallBack {
        void onSucess(LoginInfo loginInfo);

        void onError(int errorCode, String errorMsg);
    }

    private final Context context;

    public UserConnection(Context context) {
        this.context = context;
    }

    /** POSTs qid with the Q/T cookies (when known); the reply is {"errno":0,"errmsg":"","rd":"..."}. */
    public void requestForUserRD(final LoginInfo loginInfo, final LoginCallBack callBack) {
        RequestParams params = new RequestParams();
        params.put("qid", loginInfo.qid);
        Map<String, String> headers = new HashMap<String, String>();
        if (loginInfo.qCookie != null && loginInfo.tCookie != null) {
            headers.put("Cookie", "Q=" + loginInfo.qCookie + "; T=" + loginInfo.tCookie);
        }
        RequestManager.post(context, "https://uc.example/sec/getRD", headers, params, new RequestManager.Callback() {
            @Override
            public void onResponse(int status, String body) {
                try {
                    JSONObject reply = new JSONObject(body);
                    int errno = reply.getInt("errno");
                    if (errno == 0) {
                        loginInfo.rd = reply.getString("rd");
                        callBack.onSucess(loginInfo);
                    } else {
                        callBack.onError(errno, reply.optString("errmsg"));
                    }
                } catch (JSONException e) {
                    callBack.onError(status, body);
                }
            }
        });
    }

    /** The page address with the login token added as the rd query parameter. */
    public String getWapLoginJumpUrl(String url, String rd) {
        return Uri.parse(url).buildUpon().appendQueryParameter("rd", rd).build().toString();
    }
}
