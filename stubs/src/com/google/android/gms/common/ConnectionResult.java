// Stand-in for Google Play services (base): a plain replacement of the real class, same package and members.
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
