/*
 * Holds the global switch that gates SdkLog.debug output.
 */
package com.zaltevel.common;

public class DebugSwitch {

    public static boolean debugEnabled = false;
}
