/* Stand-in for the host app's JsonUtils: Gson; text that does not parse gives null. */
package com.jd.dh.common.utils;

import com.google.gson.Gson;

public class JsonUtils {
    private static final JsonUtils INSTANCE = new JsonUtils();
    private final Gson gson = new Gson();

    public static JsonUtils getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> type) {
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String toJson(Object o) {
        return gson.toJson(o);
    }
}
