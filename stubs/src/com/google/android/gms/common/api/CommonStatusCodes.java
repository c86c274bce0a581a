// Stand-in for Google Play services (base): a plain replacement of the real class, same package and members.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int DEVELOPER_ERROR = 10;

    protected CommonStatusCodes() {
    }

    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case DEVELOPER_ERROR: return "DEVELOPER_ERROR";
            default: return "unknown status code: " + statusCode;
        }
    }
}
