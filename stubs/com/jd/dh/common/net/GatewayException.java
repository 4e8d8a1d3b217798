/*
 * Stand-in for the host app's old-gateway error (com.jd.dh.common.net): an error reply's code and message.
 */
package com.jd.dh.common.net;

public class GatewayException extends RuntimeException {
    private final String code;

    public GatewayException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
