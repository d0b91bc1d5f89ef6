package com.qihoo.gamecenter.sdk.login.plugin.layer;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionRegistry;
import com.qihoo.gamecenter.sdk.common.ActivityContainer;
import com.qihoo.gamecenter.sdk.common.ControllableActivity;
import com.qihoo.gamecenter.sdk.login.plugin.CallbackCodes;
import com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo;

import org.json.JSONObject;

/**
 * Login without a network for games that allow it: the user signed in earlier in this run, else the
 * one kept from an earlier run, stays signed in (offline mode); with neither the login is cancelled.
 */
public class OfflineLoginLayer implements ActionRegistry.ActivityAction {

    @Override
    public void run(ActivityContainer container, Intent intent) {
        String answer = CallbackCodes.ResultCodes.CANCEL;
        if (!AccountInfo.hasLoginState()) {
            AccountInfo.restore((Activity) container);
        }
        if (AccountInfo.hasLoginState()) {
            AccountInfo.setOfflineMode(true);
            answer = "{\"errno\":0,\"errmsg\":\"ok\",\"data\":{\"access_token\":"
                    + JSONObject.quote(AccountInfo.getAccessToken()) + "}}";
        }
        ((ControllableActivity) container).execCallback(answer);
        ((Activity) container).finish();
    }
}
