/*
 * Hosts one ActView chosen at creation and forwards each lifecycle call, finish, configuration
 * change and key press to it. The account fields are shared statics that are written here before
 * the page is built, so the page's requests see them. super runs first on create, resume and
 * configuration change, and last on pause, destroy and finish.
 */
package com.zentero.qcoinpay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zentero.qcoinpay.account.AccountInfo;
import com.zentero.qcoinpay.main.BindMobileAct;
import com.zentero.qcoinpay.main.BlankAct;
import com.zentero.qcoinpay.main.SetPasswordAct;
import com.zentero.qcoinpay.main.WapAct;

/**
 * The coin-pay activity: hosts the page named by extra "qcoin_page" ("wap": WapAct, "set_password":
 * SetPasswordAct, "bind_mobile": BindMobileAct; none: BlankAct; other names end at once). Extra
 * "qihoo_user_id" sets the account (with SDK cookies).
 */
public class QcoinActivity extends RootActivity {

    private ActView page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this extra, AccountInfo keeps whatever an earlier page of the flow stored.
        String qid = getIntent().getStringExtra("qihoo_user_id");
        if (qid != null) {
            AccountInfo.qid = qid;
            AccountInfo.qCookie = com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo.getQ();
            AccountInfo.tCookie = com.qihoo.gamecenter.sdk.login.plugin.util.AccountInfo.getT();
        }
        String name = getIntent().getStringExtra("qcoin_page");
        if (name == null) {
            page = new BlankAct(this);
        } else if ("wap".equals(name)) {
            page = new WapAct(this);
        } else if ("set_password".equals(name)) {
            page = new SetPasswordAct(this);
        } else if ("bind_mobile".equals(name)) {
            page = new BindMobileAct(this);
        } else {
            // page is still null here, so the finish override skips onFinish, and the return skips
            // page.onCreate.
            finish();
            return;
        }
        page.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        page.onResume();
    }

    @Override
    protected void onPause() {
        // The page pauses before the activity does.
        page.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the unknown-name path, where no page was built.
        if (page != null) {
            page.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        if (page != null) {
            page.onFinish();
        }
        super.finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        page.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key the page does not handle falls through to the activity's default handling, such as
        // back finishing it.
        return page.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
