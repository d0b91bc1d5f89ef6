/*
 * Opens the system SMS composer with the body prefilled, but only after AppInstallChecker reports
 * SMS as usable; the boolean tells the caller whether the composer was launched.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens the SMS app with the share text; false when there is none.
 */
public class SmsSender {

    public static boolean send(Context context, String body) {
        if (!AppInstallChecker.isSmsEnabled(context)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
        intent.putExtra("sms_body", body);
        // Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that
        // is not an Activity, because such a context has no task to start the new screen into.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
        return true;
    }
}
