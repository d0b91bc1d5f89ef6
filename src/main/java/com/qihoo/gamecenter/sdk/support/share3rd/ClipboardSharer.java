/*
 * Copies text as a plain-text clip labeled "share"; it returns false, after logging, when getting
 * the service or the copy throws a runtime exception, including a null service failing the call.
 */
package com.qihoo.gamecenter.sdk.support.share3rd;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.qihoo.gamecenter.sdk.support.utils.Logger;

/**
 * Puts the share text on the clipboard.
 */
public class ClipboardSharer {

    public static boolean copy(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("share", text));
            return true;
        } catch (RuntimeException e) {
            Logger.error("ClipboardSharer", "copy failed", e);
            return false;
        }
    }
}
