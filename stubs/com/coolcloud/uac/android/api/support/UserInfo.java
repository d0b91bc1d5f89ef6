/* Stand-in for the Qiku account SDK's user-info client: the local account's nickname (no head image) for a token it issued. */
package com.coolcloud.uac.android.api.support;

import android.os.Bundle;

import com.coolcloud.uac.android.api.ErrInfo;
import com.coolcloud.uac.android.api.qiku.QikuAccount;
import com.coolcloud.uac.android.common.util.KVUtils;

public class UserInfo {

    public interface OnUserInfoListener {
        void onResult(Bundle result);

        void onError(ErrInfo error);
    }

    private final QikuAccount account;

    public UserInfo(QikuAccount account) {
        this.account = account;
    }

    public void getBasicUserInfo(Bundle params, OnUserInfoListener listener) {
        String tuid = account.uidOf(KVUtils.get(params, "accessToken"));
        if (tuid == null) {
            listener.onError(new ErrInfo(1035, "token无效"));
            return;
        }
        Bundle result = new Bundle();
        result.putString("nickname", "奇酷用户" + tuid.substring(tuid.length() - 4));
        result.putString("headimage", "");
        listener.onResult(result);
    }
}
