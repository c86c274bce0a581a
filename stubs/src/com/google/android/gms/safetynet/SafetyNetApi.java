// Stand-in for Google Play services (SafetyNet reCAPTCHA): a plain replacement of the real class, same package and members.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {
    class RecaptchaTokenResponse {
        private final String tokenResult;

        public RecaptchaTokenResponse(String tokenResult) {
            this.tokenResult = tokenResult;
        }

        /** The token the backend checks. */
        public String getTokenResult() {
            return tokenResult;
        }
    }
}
