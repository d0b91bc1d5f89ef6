package com.qihoo.gamecenter.sdk.login.plugin.util;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.util.ToastUtil2;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.apache.http.message.BasicNameValuePair;

/**
 * Screen and device helpers of the SDK screens.
 */
public class CursorUtils {

    /** A request parameter. */
    public static class NameValuePair2 extends BasicNameValuePair {
        public NameValuePair2(String name, String value) {
            super(name, value);
        }
    }

    public static String getSdkVersion() {
        return "1.1.8";
    }

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** Shows message when there is no network; true when there is one. */
    public static boolean checkNetwork(Context context, String message, String packageName) {
        if (isNetworkAvailable(context)) {
            return true;
        }
        ToastUtil2.show(context, message);
        return false;
    }

    public static void setScreenOrientation(boolean landscape, Activity activity) {
        activity.setRequestedOrientation(landscape ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
    }

    public static boolean isClipboardUsable(Context context) {
        return context.getSystemService(Context.CLIPBOARD_SERVICE) instanceof ClipboardManager;
    }

    /**
     * Starts the function the intent names. Without a callback the intent's own callback_id is
     * kept, so the first caller is answered by the new screen.
     */
    public static void dispatch(Context context, Intent intent, IDispatcherCallback callback) {
        if (callback != null) {
            Matrix.invokeActivity(context, intent, callback);
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
