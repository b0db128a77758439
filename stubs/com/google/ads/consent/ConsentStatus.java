// Stand-in for the Google Consent SDK: the user's ad consent answer.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
