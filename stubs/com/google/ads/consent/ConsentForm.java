package com.google.ads.consent;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.net.URL;

/**
 * Stand-in for the Consent SDK's ConsentForm. With no consent server the form is a plain dialog
 * with the privacy policy link and a button for each option asked for; the choice goes to the
 * listener when it closes.
 */
public class ConsentForm {
    private final Builder b;
    private boolean loaded = false;

    private ConsentForm(Builder builder) {
        b = builder;
    }

    /** Answers on the main looper, as the form's page load would. */
    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            b.listener.onConsentFormLoaded();
        });
    }

    public void show() {
        if (!loaded) {
            b.listener.onConsentFormError("Consent form is not ready to be displayed.");
            return;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(b.context)
                .setTitle("Ad consent")
                .setMessage("Privacy policy: " + b.privacyUrl)
                .setOnCancelListener(d -> b.listener.onConsentFormClosed(ConsentStatus.UNKNOWN, false));
        if (b.personalized)
            dialog.setPositiveButton("Personalised ads", (d, w) -> b.listener.onConsentFormClosed(ConsentStatus.PERSONALIZED, false));
        if (b.nonPersonalized)
            dialog.setNegativeButton("Non-personalised ads", (d, w) -> b.listener.onConsentFormClosed(ConsentStatus.NON_PERSONALIZED, false));
        dialog.show();
    }

    public static class Builder {
        private final Context context;
        private final URL privacyUrl;
        private ConsentFormListener listener;
        private boolean personalized, nonPersonalized;

        public Builder(Context context, URL privacyUrl) {
            this.context = context;
            this.privacyUrl = privacyUrl;
        }

        public Builder withListener(ConsentFormListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder withPersonalizedAdsOption() {
            personalized = true;
            return this;
        }

        public Builder withNonPersonalizedAdsOption() {
            nonPersonalized = true;
            return this;
        }

        public ConsentForm build() {
            return new ConsentForm(this);
        }
    }
}
