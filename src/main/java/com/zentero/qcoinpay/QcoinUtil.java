package com.zentero.qcoinpay;

/** Settings of the coin-pay module given by the pay screen that opens it. */
public final class QcoinUtil {

    private QcoinUtil() {
    }

    /** The folder of the module's skin files: not kept, since the pages are built in code and need none. */
    public static void setResFullPath(String path) {
    }
}
