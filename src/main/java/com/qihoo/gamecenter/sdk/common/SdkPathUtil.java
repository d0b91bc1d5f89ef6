package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import java.io.File;

/**
 * The SDK's files folder, and the answer sent when a function is refused before it starts.
 */
public class SdkPathUtil {

    /** One argument, the reason; read as a login answer (errno) and as a pay answer (error_code). */
    public static final String ERROR_FORMAT = "{\"errno\":-2,\"errmsg\":\"%1$s\",\"error_code\":-2,\"error_msg\":\"%1$s\"}";

    public static String getBasePath(Context context) {
        File dir = new File(context.getFilesDir(), "360sdk");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
