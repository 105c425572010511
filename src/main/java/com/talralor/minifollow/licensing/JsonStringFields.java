package com.talralor.minifollow.licensing;

import org.json.JSONObject;

public final class JsonStringFields {

    public static final String getString(JSONObject obj, String key) {
        return optString(obj, key);
    }

    /** Returns the string value for the key, or null if it is absent or JSON null. */
    public static final String optString(JSONObject obj, String key) {
        // The has and isNull checks make missing or JSON-null keys null, not "".
        return (!obj.has(key) || obj.isNull(key)) ? null : obj.optString(key);
    }
}
