/*
 * Stand-in for the Cocos push SDK's CCPushHelper: the push parameters are the launching intent's
 * extras, as JSON; null when the intent has none.
 */
package com.cocos;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/** Reads the push parameters an activity was opened with. */
public class CCPushHelper {

    public static JSONObject getParams(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return null;
        }
        JSONObject params = new JSONObject();
        for (String key : extras.keySet()) {
            try {
                params.put(key, JSONObject.wrap(extras.get(key)));
            } catch (JSONException e) {
                // a value JSON cannot hold (NaN, infinity) is left out
            }
        }
        return params;
    }
}
