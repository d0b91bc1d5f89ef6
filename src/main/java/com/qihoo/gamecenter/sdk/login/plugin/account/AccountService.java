package com.qihoo.gamecenter.sdk.login.plugin.account;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.account.service.Account;

/**
 * The helper app's account service, through which a signed-in helper account logs in
 * automatically. The helper app is absent here: connect reports no binding, there is no helper
 * account, and the SDK's own login pages run.
 */
public class AccountService {

    /** What the login screen offers the service; the absent helper calls nothing on it. */
    public interface AccountServiceListener {
    }

    private Account account;
    private boolean autoLoginPaused;

    public AccountService(Activity activity, Intent intent) {
    }

    /** Orientation, silence and listener serve the helper's own login; without it they change nothing. */
    public void setLandscape(boolean landscape) {
    }

    public void setSilent(boolean silent) {
    }

    public void setListener(AccountServiceListener listener) {
    }

    public void connect(ServiceConnectListener connectListener) {
        connectListener.onConnected(false);
    }

    public void disconnect() {
        account = null;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Account getAccount() {
        return account;
    }

    /** No helper account, so no auto-login runs. */
    public boolean isAutoLoginRunning() {
        return false;
    }

    public void pauseAutoLogin() {
        autoLoginPaused = true;
    }

    public void resumeAutoLogin() {
        autoLoginPaused = false;
    }

    public boolean isAutoLoginPaused() {
        return autoLoginPaused;
    }
}
