// Stand-in for Google Play services (SafetyNet reCAPTCHA): a plain replacement of the real class, same package and members.
package com.google.android.gms.safetynet;

import android.content.Context;

public final class SafetyNet {
    private SafetyNet() {
    }

    public static SafetyNetClient getClient(Context context) {
        return new SafetyNetClient();
    }
}
