// Stand-in for Google Play services (base): a plain replacement of the real class, same package and members.
package com.google.android.gms.common.api;

public class ApiException extends Exception {
    private final int statusCode;

    public ApiException(int statusCode, String message) {
        super(statusCode + ": " + (message != null ? message : CommonStatusCodes.getStatusCodeString(statusCode)));
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
