/*
 * Stand-in for the Qiku (CoolCloud) account SDK: login signs in this device's one local Qiku
 * account (its tuid made once and kept in the app's preferences) with tokens made per login;
 * authenticate and the user-info call accept only tokens this account issued (else error 1035).
 */
package com.coolcloud.uac.android.api.qiku;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import com.coolcloud.uac.android.api.ErrInfo;
import com.coolcloud.uac.android.api.OnResultListener;
import com.coolcloud.uac.android.api.support.UserInfo;

import java.security.SecureRandom;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class QikuAccount {

    private static QikuAccount instance;

    private final Context context;
    /** Qiku access token -> tuid of the account it was issued to. */
    private final Map<String, String> issued = new ConcurrentHashMap<String, String>();

    private QikuAccount(Context context) {
        this.context = context;
    }

    public static synchronized QikuAccount get(Context context, String appId) {
        if (instance == null) {
            instance = new QikuAccount(context.getApplicationContext());
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        return new UserInfo(this);
    }

    /** The tuid an issued access token belongs to, or null. */
    public String uidOf(String accessToken) {
        return accessToken == null ? null : issued.get(accessToken);
    }

    public void login(Activity activity, Bundle params, Handler handler, final OnResultListener listener) {
        String tuid = localUid();
        String accessToken = UUID.randomUUID().toString();
        issued.put(accessToken, tuid);
        final Bundle result = new Bundle();
        result.putString("tuid", tuid);
        result.putString("taccesstoken", UUID.randomUUID().toString());
        result.putString("openId", "qk" + tuid);
        result.putString("accessToken", accessToken);
        result.putString("refreshToken", UUID.randomUUID().toString());
        result.putLong("expireTimeMillis", System.currentTimeMillis() + 2 * 3600 * 1000L);
        handler.post(() -> listener.onResult(result));
    }

    public void authenticate(Context context, Bundle params, Handler handler, final OnResultListener listener) {
        final String tuid = uidOf(params.getString("accessToken"));
        handler.post(() -> {
            if (tuid == null) {
                listener.onError(new ErrInfo(1035, "token无效"));
                return;
            }
            Bundle result = new Bundle();
            result.putString("openId", "qk" + tuid);
            listener.onResult(result);
        });
    }

    private String localUid() {
        SharedPreferences prefs = context.getSharedPreferences("qiku_account", Context.MODE_PRIVATE);
        String tuid = prefs.getString("tuid", null);
        if (tuid == null) {
            tuid = String.valueOf(100000000 + new SecureRandom().nextInt(900000000));
            prefs.edit().putString("tuid", tuid).apply();
        }
        return tuid;
    }
}
