/*
 * Stand-in for the host app's JSON call runner (com.jd.hdhealth.hdnetwork): sends a function id and a
 * parameter object to the gateway (GatewayHttp) on a background thread and reports to the listener on the
 * main thread.
 */
package com.jd.hdhealth.hdnetwork;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.jd.dh.common.net.GatewayHttp;
import com.weltetia.jdsdk.network.toolbox.HttpGroup;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class HdJsonRequest {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private HdJsonRequest() {
    }

    public static <T> void execute(final String functionId, final Object params, final HdJsonCommonResponseListener<T> listener) {
        listener.onReady(new HttpGroup.HttpSettingParams());
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(() -> {
            Runnable result;
            try {
                JsonObject reply = GatewayHttp.call(functionId, params);
                String code = GatewayHttp.code(reply);
                JsonElement data = reply.get("data");
                if (!GatewayHttp.OK.equals(code)) {
                    NetErrorException e = new NetErrorException(code, GatewayHttp.msg(reply), null);
                    result = () -> listener.onFailed(e);
                } else if (data == null || data.isJsonNull()) {
                    result = listener::onNoData;
                } else {
                    T value = GatewayHttp.GSON.fromJson(data, listener.dataType());
                    result = () -> listener.onSuccessData(value);
                }
            } catch (Exception e) {
                NetErrorException error = new NetErrorException("", "网络异常，请稍后再试", e);
                result = () -> listener.onFailed(error);
            }
            main.post(result);
        });
    }
}
