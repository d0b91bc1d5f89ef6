package com.zentero.qcoinpay;

/** Settings of the coin-pay module given by the pay screen that opens it. */
public final class QcoinUtil {

    /** Folder of the module's skin files (the pages are built in code and need none). */
    private static String resFullPath;

    private QcoinUtil() {
    }

    public static void setResFullPath(String path) {
        resFullPath = path;
    }
}
