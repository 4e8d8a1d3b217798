/*
 * Stand-in for the host app's old-gateway client (com.jd.dh.common.net.OldGatewayNetUtil), Retrofit-like:
 * create(Class) gives a dynamic proxy of a service interface whose methods carry @Function (the gateway
 * function id) and whose parameters carry @Param (the name in the JSON body). Each method returns a cold
 * rx.Observable that sends the call when subscribed (GatewayHttp) and emits the reply parsed by Gson into the
 * method's Observable type argument (e.g. BaseGatewayResponse<T>); a failed call reaches onError.
 */
package com.jd.dh.common.net;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import rx.Observable;

public final class OldGatewayNetUtil {
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface Function {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.PARAMETER)
    public @interface Param {
        String value();
    }

    private static final OldGatewayNetUtil INSTANCE = new OldGatewayNetUtil();

    private OldGatewayNetUtil() {
    }

    public static OldGatewayNetUtil getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            return call(method, args);
        });
    }

    private static Observable<Object> call(Method method, Object[] args) {
        Function function = method.getAnnotation(Function.class);
        if (function == null || method.getReturnType() != Observable.class) {
            throw new IllegalArgumentException("not a gateway method: " + method);
        }
        Map<String, Object> params = new LinkedHashMap<>();
        java.lang.annotation.Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (java.lang.annotation.Annotation a : annotations[i]) {
                if (a instanceof Param) {
                    params.put(((Param) a).value(), args[i]);
                }
            }
        }
        Type replyType = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
        return Observable.fromCallable(() -> GatewayHttp.GSON.fromJson(GatewayHttp.call(function.value(), params), replyType));
    }
}
