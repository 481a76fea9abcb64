package com.syrizo.ads.util;

import org.json.JSONObject;

public class JsonUtil {
    /**
     * The value of key as text, or null when the object or the key is missing.
     */
    public static String getString(JSONObject obj, String key) {
        // An explicit JSON null counts as missing rather than as the text "null".
        if (obj == null || key == null || !obj.has(key) || obj.isNull(key)) {
            return null;
        }
        return obj.optString(key);
    }
}
