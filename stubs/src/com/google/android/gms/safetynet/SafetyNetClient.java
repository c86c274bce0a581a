// Stand-in for Google Play services (SafetyNet reCAPTCHA): a plain replacement of the real class, same package and members.
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

/** Passes every verification (there is no user challenge here) with a new token each time. */
public class SafetyNetClient {
    SafetyNetClient() {
    }

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        if (siteKey == null || siteKey.isEmpty()) {
            return Tasks.forException(new ApiException(CommonStatusCodes.DEVELOPER_ERROR, "missing site key"));
        }
        return Tasks.forResult(new SafetyNetApi.RecaptchaTokenResponse("stand-in-recaptcha-" + UUID.randomUUID()));
    }
}
