/*
 * Stand-in for the host app's old-gateway reply (com.jd.dh.common.net.bean): code "0000" is a good reply.
 */
package com.jd.dh.common.net.bean;

public class BaseGatewayResponse<T> {
    public String code;
    public String msg;
    public T data;
}
