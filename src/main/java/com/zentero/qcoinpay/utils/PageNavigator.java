package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Intent;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;

/**
 * Opens the next page of a set-password flow: QcoinActivity with the page name ("qcoin_page"),
 * the flow ("model") and its start tag ("start_tag"), plus the page's own extras.
 */
public final class PageNavigator {

    private PageNavigator() {
    }

    public static void gotoSetPassword(Activity activity, String mobile, SetMPProcessModel model) {
        activity.startActivity(page(activity, "set_password", model).putExtra("mobile", mobile));
    }

    /** The set-password page once a mobile was bound on a web page. */
    public static void gotoSetPasswordAfterBind(Activity activity, SetMPProcessModel model, String mobile) {
        gotoSetPassword(activity, mobile, model);
    }

    public static void gotoBindMobile(Activity activity, SetMPProcessModel model, boolean ifSetPassword,
            String label, String smsLabel) {
        activity.startActivity(page(activity, "bind_mobile", model)
                .putExtra("if_set_password", ifSetPassword)
                .putExtra("bind_mobile_label", label)
                .putExtra("bind_mobile_sms_label", smsLabel));
    }

    public static void gotoWapPage(Activity activity, SetMPProcessModel model, boolean ifSetPassword,
            String title, String url) {
        activity.startActivity(page(activity, "wap", model)
                .putExtra("if_set_password", ifSetPassword)
                .putExtra("title", title)
                .putExtra("url", url));
    }

    private static Intent page(Activity activity, String name, SetMPProcessModel model) {
        return new Intent(activity, QcoinActivity.class)
                .putExtra("qcoin_page", name)
                .putExtra("model", model)
                .putExtra("start_tag", model.startTag);
    }
}
