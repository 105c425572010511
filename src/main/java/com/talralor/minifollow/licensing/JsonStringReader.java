package com.talralor.minifollow.licensing;

import org.json.JSONObject;

public final class JsonStringReader {

    public static final String readString(JSONObject obj, String key) {
        return readStringOrNull(obj, key);
    }

    /** Returns the string value for the key, or null if it is absent or JSON null. */
    public static final String readStringOrNull(JSONObject obj, String key) {
        // Absent or JSON-null keys give null, never the empty string optString returns there.
        return (!obj.has(key) || obj.isNull(key)) ? null : obj.optString(key);
    }
}
