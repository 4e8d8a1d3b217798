/*
 * Stand-in for the host app's network error (com.jd.hdhealth.hdnetwork): a failed call or an error reply,
 * with the server's code ("" for a failed call) and message.
 */
package com.jd.hdhealth.hdnetwork;

public class NetErrorException extends Exception {
    private final String code;

    public NetErrorException(String code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
