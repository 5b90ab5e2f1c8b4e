package com.google.ads.consent;

/** Stand-in for the Consent SDK's ConsentStatus: the user's choice on the consent form. */
public enum ConsentStatus {
    UNKNOWN, NON_PERSONALIZED, PERSONALIZED
}
