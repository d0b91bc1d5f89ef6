package com.c3733.sdk.utils;

import android.content.Context;
import android.content.Intent;

import com.c3733.sdk.SDKInterface;

import java.io.File;

/**
 * Finds the SDK core: checks for an update (no update host is known, so the check ends at once with
 * "action.update.done") and loads the core class by name, or gives null when it is not there.
 */
public final class DexLoader {

    /** The class of the core that ships with the app. */
    private static final String CORE_CLASS = "com.c3733.sdk.core.LocalCore";

    private static final DexLoader INSTANCE = new DexLoader();

    public static DexLoader getInstance() {
        return INSTANCE;
    }

    /** Where downloaded core jars (update.jar, core.jar) are kept. */
    public static String getLibsDir(Context context) {
        return new File(context.getFilesDir(), "c3733_libs").getPath();
    }

    public DexLoader init(Context context) {
        return this;
    }

    public void checkSDKUpdate(Context context) {
        LightBroadcastManager.getInstance().sendBroadcast(new Intent("action.update.done"));
    }

    public DexLoader initCore() {
        return this;
    }

    public SDKInterface loadCoreApi(Context context) {
        try {
            return (SDKInterface) Class.forName(CORE_CLASS).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }
}
