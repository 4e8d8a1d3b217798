/*
 * Stand-in for the host app's gateway error (com.jd.dh.common.tools.network): a reply whose code is not 0,
 * carried to ColorAction with the server's code and message.
 */
package com.jd.dh.common.tools.network;

public class ColorException extends RuntimeException {
    private final int code;

    public ColorException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
