/*
 * Stand-in for the host app's reply check (com.jd.dh.common.tools.network): used in flatMap, it passes a
 * good reply on and turns an error reply into a ColorException on the error path.
 */
package com.jd.dh.common.tools.network;

import rx.Observable;
import rx.functions.Func1;

public class ColorResponseHandler<T> implements Func1<ColorResponse<T>, Observable<ColorResponse<T>>> {
    @Override
    public Observable<ColorResponse<T>> call(ColorResponse<T> response) {
        if (response == null) {
            return Observable.error(new ColorException(-1, null));
        }
        if (!response.isOk()) {
            String msg = response.getMsg() == null || response.getMsg().isEmpty() ? response.getEcho() : response.getMsg();
            return Observable.error(new ColorException(response.getCode(), msg));
        }
        return Observable.just(response);
    }
}
