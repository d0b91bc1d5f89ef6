/*
 * Reads typed values from an org.json JSONObject without throwing. A null object, empty name,
 * missing key or JSON null all return the default. So does any exception from the typed getter,
 * such as a value of the wrong type. getInt defaults to 0 and getString defaults to null.
 * getJSONObject has no default parameter and returns null in every failure case.
 */
package com.zaltevel.common;

import org.json.JSONObject;

public class JsonHelper {
    public static int getInt(JSONObject jObject, String name) {
        return getInt(jObject, name, 0);
    }

    public static int getInt(JSONObject jObject, String name, int defValue) {
        if (jObject == null || StringHelper.isEmpty(name) || jObject.isNull(name)) {
            return defValue;
        }
        int retValue;
        try {
            retValue = jObject.getInt(name);
        } catch (Exception e) {
            retValue = defValue;
        }
        return retValue;
    }

    public static String getString(JSONObject jObject, String name) {
        return getString(jObject, name, null);
    }

    public static String getString(JSONObject jObject, String name, String defValue) {
        if (jObject == null || StringHelper.isEmpty(name) || jObject.isNull(name)) {
            return defValue;
        }
        String retValue;
        try {
            retValue = jObject.getString(name);
        } catch (Exception e) {
            retValue = defValue;
        }
        return retValue;
    }

    public static JSONObject getJSONObject(JSONObject jObject, String name) {
        if (jObject == null || StringHelper.isEmpty(name) || jObject.isNull(name)) {
            return null;
        }
        JSONObject retValue = null;
        try {
            retValue = jObject.getJSONObject(name);
        } catch (Exception e) {
        }
        return retValue;
    }
}
