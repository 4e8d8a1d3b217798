/*
 * Stand-in for the host app's old-gateway reply check (com.jd.dh.common.net): used in map, it gives the
 * data of a good reply and throws a GatewayException for an error reply.
 */
package com.jd.dh.common.net;

import com.jd.dh.common.net.bean.BaseGatewayResponse;

import rx.functions.Func1;

public class YiYaoResponseHandler<T> implements Func1<BaseGatewayResponse<T>, T> {
    @Override
    public T call(BaseGatewayResponse<T> response) {
        if (response == null) {
            throw new GatewayException(null, null);
        }
        if (!GatewayHttp.OK.equals(response.code)) {
            throw new GatewayException(response.code, response.msg);
        }
        return response.data;
    }
}
