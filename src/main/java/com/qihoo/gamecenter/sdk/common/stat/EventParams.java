/*
 * Packs one value into a fresh single-entry map for a statistics event, under "msg" for a message
 * or "pkg" for an activity's package name; build and create give the same maps as ofMessage and
 * ofActivity.
 */
package com.qihoo.gamecenter.sdk.common.stat;

import android.app.Activity;

import java.util.HashMap;

/**
 * Builds the parameter maps of statistics events: a message, or the package of an activity.
 */
public class EventParams {

    /**
     * Every call returns a new map, so a caller may add its own keys without touching another
     * event's parameters.
     */
    public static HashMap<String, String> ofMessage(String msg) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("msg", msg);
        return params;
    }

    /**
     * The activity must not be null, since its package name is read at once.
     */
    public static HashMap<String, String> ofActivity(Activity activity) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("pkg", activity.getPackageName());
        return params;
    }

    public static HashMap<String, String> build(String msg) {
        return ofMessage(msg);
    }

    public static HashMap<String, String> build(Activity activity) {
        return ofActivity(activity);
    }

    public static HashMap<String, String> create(String msg) {
        return ofMessage(msg);
    }
}
