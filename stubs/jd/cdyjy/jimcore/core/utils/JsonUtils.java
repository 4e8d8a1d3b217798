/* Stand-in for the host app's IM core (jimcore): JSON helper, handing on to Gson. */
package jd.cdyjy.jimcore.core.utils;

import com.google.gson.Gson;

public class JsonUtils {
    private static final JsonUtils INSTANCE = new JsonUtils();
    private final Gson gson = new Gson();

    public static JsonUtils getInstance() {
        return INSTANCE;
    }

    public <T> T fromJson(String json, Class<T> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (RuntimeException e) {
            LogUtils.e("JsonUtils", e);
            return null;
        }
    }

    public String toJson(Object o) {
        return gson.toJson(o);
    }
}
