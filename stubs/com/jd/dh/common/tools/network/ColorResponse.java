/*
 * Stand-in for the host app's gateway reply wrapper (com.jd.dh.common.tools.network). code 0 with success
 * true is a good reply; data is the function's result parsed into the caller's bean.
 */
package com.jd.dh.common.tools.network;

public class ColorResponse<T> {
    private int code;
    private Boolean success;
    private String msg;
    private String echo = "";
    private T data;

    public ColorResponse(int code, Boolean success, String msg, String echo, T data) {
        this.code = code;
        this.success = success;
        this.msg = msg;
        this.echo = echo == null ? "" : echo;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public Boolean getSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }

    public String getEcho() {
        return echo;
    }

    public T getData() {
        return data;
    }

    public boolean isOk() {
        return code == 0 && !Boolean.FALSE.equals(success);
    }
}
