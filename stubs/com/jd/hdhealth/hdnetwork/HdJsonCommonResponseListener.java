/*
 * Stand-in for the host app's JSON call listener (com.jd.hdhealth.hdnetwork). HdJsonRequest calls onReady
 * before sending, then on the main thread exactly one of: onSuccessData with the reply's data parsed into T
 * (read from the subclass's type argument), onNoData when a good reply has no data, onFailed for a failed call
 * or an error reply.
 */
package com.jd.hdhealth.hdnetwork;

import com.weltetia.jdsdk.network.toolbox.HttpGroup;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class HdJsonCommonResponseListener<T> {
    public void onReady(HttpGroup.HttpSettingParams params) {
    }

    public abstract void onFailed(NetErrorException exception);

    public abstract void onNoData();

    protected abstract void onSuccessData(T data);

    Type dataType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != HdJsonCommonResponseListener.class) {
            c = c.getSuperclass();
        }
        Type type = c.getGenericSuperclass();
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
    }
}
