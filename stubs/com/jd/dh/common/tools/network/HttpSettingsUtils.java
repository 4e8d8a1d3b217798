/*
 * Stand-in for the host app's gateway caller (com.jd.dh.common.tools.network.HttpSettingsUtils). Each call
 * is a cold Observable that sends the function id and parameters to the gateway (GatewayHttp, OkHttp) when
 * subscribed, on the subscriber's thread, and emits the reply as a ColorResponse whose data Gson parses into
 * the caller's class (or a list of it). A failed call reaches onError; an error reply is emitted as it is
 * (ColorResponseHandler sends it to the error path).
 */
package com.jd.dh.common.tools.network;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jd.dh.common.net.GatewayHttp;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;

public final class HttpSettingsUtils {
    private static final Map<String, JsonObject> CACHE = new ConcurrentHashMap<>();

    private HttpSettingsUtils() {
    }

    public static <T> Observable<ColorResponse<T>> httpSettingCall(String functionId, Class<T> clazz, Map<String, ?> params) {
        return httpSettingCall(functionId, clazz, params, true, false);
    }

    /** post false sends the parameters in the query string; cacheable answers a repeated call from the last good reply. */
    public static <T> Observable<ColorResponse<T>> httpSettingCall(String functionId, Class<T> clazz, Map<String, ?> params,
                                                                   boolean post, boolean cacheable) {
        return call(functionId, clazz, params, post, cacheable);
    }

    public static <T> Observable<ColorResponse<List<T>>> httpSettingListCall(String functionId, Class<T> clazz) {
        return httpSettingListCall(functionId, clazz, null, true, false);
    }

    public static <T> Observable<ColorResponse<List<T>>> httpSettingListCall(String functionId, Class<T> clazz, Map<String, ?> params) {
        return httpSettingListCall(functionId, clazz, params, true, false);
    }

    public static <T> Observable<ColorResponse<List<T>>> httpSettingListCall(String functionId, Class<T> clazz, Map<String, ?> params,
                                                                             boolean post, boolean cacheable) {
        return call(functionId, TypeToken.getParameterized(List.class, clazz).getType(), params, post, cacheable);
    }

    private static <R> Observable<ColorResponse<R>> call(final String functionId, final Type dataType, final Map<String, ?> params,
                                                         final boolean post, final boolean cacheable) {
        return Observable.fromCallable(() -> {
            String key = functionId + GatewayHttp.GSON.toJson(params);
            JsonObject reply = cacheable ? CACHE.get(key) : null;
            if (reply == null) {
                reply = GatewayHttp.call(functionId, params, post);
            }
            ColorResponse<R> response = parse(reply, dataType);
            if (cacheable && response.isOk()) {
                CACHE.put(key, reply);
            }
            return response;
        });
    }

    private static <R> ColorResponse<R> parse(JsonObject reply, Type dataType) {
        String code = GatewayHttp.code(reply);
        int intCode;
        try {
            intCode = GatewayHttp.OK.equals(code) ? 0 : Integer.parseInt(code);
        } catch (NumberFormatException e) {
            intCode = -1;
        }
        JsonElement success = reply.get("success");
        JsonElement echo = reply.get("echo");
        JsonElement data = reply.get("data");
        R value = data == null || data.isJsonNull() ? null : GatewayHttp.GSON.<R>fromJson(data, dataType);
        return new ColorResponse<>(intCode, success == null || success.isJsonNull() ? intCode == 0 : success.getAsBoolean(),
                GatewayHttp.msg(reply), echo == null || echo.isJsonNull() ? "" : echo.getAsString(), value);
    }
}
