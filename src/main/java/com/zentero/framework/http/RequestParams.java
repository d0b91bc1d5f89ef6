/*
 * Collects form fields in insertion order and serialises them into RequestManager's POST body.
 */
package com.zentero.framework.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** The form fields of one request; toString() gives them URL-encoded (UTF-8); null values are left out. */
public class RequestParams {

    /**
     * Putting an existing key replaces its value but keeps its first position.
     */
    private final Map<String, String> fields = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        fields.put(key, value);
    }

    @Override
    public String toString() {
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, String> field : fields.entrySet()) {
                if (field.getValue() != null) {
                    // Example: "a"="x y", "b"=null, "c"="1" gives "a=x+y&c=1". The '&' is added
                    // only before a field that is actually written, so a skipped null leaves no
                    // stray separator.
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(field.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
        return form.toString();
    }
}
