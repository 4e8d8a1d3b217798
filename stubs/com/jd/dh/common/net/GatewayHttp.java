/*
 * Stand-in for the host app's gateway transport (shared by HttpSettingsUtils, OldGatewayNetUtil and hdnetwork):
 * POST <HostSettings.gatewayUrl>api?functionId=ID with the parameters as a JSON object; the reply is
 * {"code":"0000","success":true,"msg":"","echo":"","data":...} (see com.jd.dh.host.server.GatewayServer).
 */
package com.jd.dh.common.net;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jd.dh.host.HostSettings;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class GatewayHttp {
    public static final String OK = "0000";
    public static final Gson GSON = new Gson();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

    private GatewayHttp() {
    }

    public static JsonObject call(String functionId, Object params) throws IOException {
        return call(functionId, params, true);
    }

    /**
     * Sends one call and returns the reply object; a transport failure or a non-2xx status throws.
     * post false sends a map's entries as query parameters of a GET.
     */
    public static JsonObject call(String functionId, Object params, boolean post) throws IOException {
        String base = HostSettings.gatewayUrl;
        if (base == null) {
            throw new IOException("gateway url not set");
        }
        HttpUrl.Builder url = HttpUrl.get(base.endsWith("/") ? base : base + "/").newBuilder()
                .addPathSegment("api").addQueryParameter("functionId", functionId);
        Request.Builder request = new Request.Builder();
        if (post) {
            request.post(RequestBody.create(JSON, params == null ? "{}" : GSON.toJson(params)));
        } else if (params instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) params).entrySet()) {
                url.addQueryParameter(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
        request.url(url.build());
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code() + " for " + functionId);
            }
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    public static String code(JsonObject reply) {
        return reply.has("code") && !reply.get("code").isJsonNull() ? reply.get("code").getAsString() : "";
    }

    public static String msg(JsonObject reply) {
        return reply.has("msg") && !reply.get("msg").isJsonNull() ? reply.get("msg").getAsString() : null;
    }
}
