/*
 * Stand-in for the host library's server-config client: asks the stand-in gateway (functionId berlin_serverConfig,
 * with the group and key) on a worker thread, waiting up to 3 s; a config that is missing or cannot be fetched is
 * null, so the callers fall back to their own defaults. Configs found are kept for the app's life.
 */
package com.jd.health.berlinlib.tool.serverconfig;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jd.dh.common.net.GatewayHttp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BerlinServerConfig {
    private static final BerlinServerConfig INSTANCE = new BerlinServerConfig();
    private final ExecutorService worker = Executors.newCachedThreadPool();
    private final Map<String, String> cache = new ConcurrentHashMap<>();

    public static BerlinServerConfig getInstance() {
        return INSTANCE;
    }

    public JSONObject fetchServerConfigData(String group, String key) {
        String json = fetch(group, key);
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            return null;
        }
    }

    public String fetchServerStringConfig(String group, String key, String field) {
        JSONObject config = fetchServerConfigData(group, key);
        return config == null || !config.has(field) || config.isNull(field) ? null : config.optString(field);
    }

    public boolean fetchServerBooleanConfig(String group, String key, String field, boolean def) {
        JSONObject config = fetchServerConfigData(group, key);
        return config == null || !config.has(field) ? def : config.optBoolean(field, def);
    }

    private String fetch(String group, String key) {
        String id = group + "/" + key;
        String cached = cache.get(id);
        if (cached != null) {
            return cached;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("group", group);
        params.put("key", key);
        try {
            JsonObject reply = worker.submit(() -> GatewayHttp.call("berlin_serverConfig", params)).get(3, TimeUnit.SECONDS);
            JsonElement data = reply.get("data");
            if (!GatewayHttp.OK.equals(GatewayHttp.code(reply)) || data == null || !data.isJsonObject()) {
                return null;
            }
            cache.put(id, data.toString());
            return data.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
