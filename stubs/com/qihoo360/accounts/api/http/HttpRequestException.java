/*
 * Stand-in for the exception of the outside accounts SDK's HTTP layer (not served by a registry):
 * a failed request of the second account API, with its network error code and the cause.
 */
package com.qihoo360.accounts.api.http;

public class HttpRequestException extends Exception {
    private final int errorCode;

    public HttpRequestException(int errorCode, Throwable cause) {
        super("error " + errorCode, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
