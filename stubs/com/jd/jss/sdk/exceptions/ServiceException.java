// Stand-in for the host's JD cloud storage (JSS) SDK: a failed storage request.
package com.jd.jss.sdk.exceptions;

public class ServiceException extends Exception {
    private final String errorCode;
    private final String errorJson;

    public ServiceException(String message, String errorCode, String errorJson) {
        super(message);
        this.errorCode = errorCode;
        this.errorJson = errorJson;
    }

    /** The HTTP status of the failed request, or "canceled". */
    public String getErrorCode() {
        return errorCode;
    }

    /** The server's error body, if any. */
    public String getErrorJson() {
        return errorJson;
    }
}
