package com.google.ads.consent;

/** Stand-in for the Consent SDK's ConsentFormListener: the consent form's callbacks. */
public abstract class ConsentFormListener {

    public void onConsentFormLoaded() {
    }

    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
    }

    public void onConsentFormError(String reason) {
    }
}
