package com.jd.dh.chatting_shougang.net;

/**
 * A failed server call with its code (an HTTP status, a server code, or -500 for an unreadable reply). The
 * message is the cause's message.
 */
public class HttpException extends RuntimeException {
    private final int code;

    public HttpException(int code, Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
