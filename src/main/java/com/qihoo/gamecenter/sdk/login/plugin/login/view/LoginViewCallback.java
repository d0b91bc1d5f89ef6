package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import com.qihoo.gamecenter.sdk.login.plugin.account.AccountService;

import java.util.Map;

/**
 * What the login pages ask of the login screen: switch pages (0 none, 2 login, 3 find password,
 * 4 auto-login, 5 set password, 7 register by phone, 8 register SMS code, 9 find-password SMS
 * code, 11 reset password, 12 one-key login) and show the shade dialog.
 */
public interface LoginViewCallback {
    void showPage(int page, Map<String, String> data);

    void showDefaultPage();

    int getCurrentState();

    void hideCurrentDialog();

    void showShadeDialog(String text, String leftButtonText, String rightButtonText, ShadeListener listener);

    void hideShadeDialog();

    AccountService getAccountService();
}
