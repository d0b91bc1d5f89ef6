package com.qihoo.gamecenter.sdk.common.utils;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpExecutor's reply envelope: {"error_code":state,"error_msg":msg,"content":...}.
 */
public class ApiResult {

    /** content goes in as a JSON object when it is one, else as the raw text; a null content is left out. */
    public static String build(int state, String msg, String content) {
        Map<String, Object> result = new LinkedHashMap<String, Object>();
        result.put("error_code", state);
        result.put("error_msg", msg);
        if (content != null) {
            Object value = content;
            try {
                value = new JSONObject(content);
            } catch (JSONException e) {
                // not a JSON object: kept as text
            }
            result.put("content", value);
        }
        return new JSONObject(result).toString();
    }
}
