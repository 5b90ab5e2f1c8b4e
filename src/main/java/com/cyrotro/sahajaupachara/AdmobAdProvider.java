/*
 * Serves the app's banner and interstitial ads and the ad consent form for one activity. The
 * constructor starts the ads SDK. initAdaptiveBanner loads a banner sized to the display width
 * into a given layout, and initInterstitial starts one interstitial load whose result is kept in a
 * shared field. Both display methods show that ad if it is present, and they differ only in the
 * flag that the dismissal callback reads. presentConsentForm builds the consent form, loads it,
 * and shows it only from the loaded callback.
 */
package com.cyrotro.sahajaupachara;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Wraps an AdMob adaptive banner and interstitial, and the ad consent form. The exit listener runs
 * only when an ad shown by displayExitInterstitial is dismissed.
 */
public class AdmobAdProvider {

    /**
     * _context creates views, loads ads and builds the consent form, while _activity supplies the
     * display metrics and is the host passed to show.
     */
    Context _context;
    Activity _activity;

    // Admob ad
    private InterstitialAd interstitial = null;
    /**
     * Stays null until initAdaptiveBanner gets a non-null layout.
     */
    private AdView bannerAdView = null;
    private ConsentForm consentForm = null;

    private OnExitAdDisplayListner mExitAdListner = null;
    /**
     * Each display call sets this before showing, so the most recent display call decides what the
     * dismissal callback does.
     */
    private boolean bExitInterstialAd = false;

    private String privacyPolicyUrl = "https://www.sahajaupachara.example/privacy_policy.html";

    public AdmobAdProvider(Context context, Activity activity) {

        _context  = context;
        _activity = activity;

        MobileAds.initialize(_context);
    }

    /**
     * A null layout makes this a no-op and leaves bannerAdView null.
     */
    void initAdaptiveBanner(FrameLayout layout, String adId) {

        if (layout != null) {
            if (MainActivity.LOGGING) Log.v(MainActivity.LOGTAG, "AdmobAdProvider: Banner Initialization");
            // The layout is made visible once the load is requested, not once an ad arrives.
            bannerAdView = new AdView(_context);
            // The unit id must be set before loadAd, which throws IllegalStateException without
            // it.
            bannerAdView.setAdUnitId(adId);
            bannerAdView.setAdSize(getAdSize());
            layout.addView(bannerAdView);
            bannerAdView.loadAd(new AdRequest.Builder().build());
            layout.setVisibility(View.VISIBLE);
        }
    }

    // Adaptive banner as wide as the display, in dp
    private AdSize getAdSize() {
        DisplayMetrics outMetrics = new DisplayMetrics();
        _activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // For example, 1080 px at density 2.625 gives 411 dp, because the int cast truncates
        // 411.43.
        int adWidth = (int) (outMetrics.widthPixels / outMetrics.density);
        // The height is 15% of the screen height clamped to 50..90 dp, so a screen 800 dp high
        // gives 120, clamped to 90.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(_context, adWidth);
    }

    void initInterstitial(String adId, OnExitAdDisplayListner listener) {

        // The listener is stored before the load starts, so it is in place for any later
        // dismissal.
        mExitAdListner = listener;

        // Only this first load is made; a shown interstitial is not replaced.
        InterstitialAd.load(_context, adId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // Interstitial ad is loaded and ready to be displayed
                if (MainActivity.LOGGING) Log.d(MainActivity.LOGTAG, "Admob Interstitial ad is loaded and ready to be displayed!");
                // Only this callback fills the field that both display methods check.
                interstitial = interstitialAd;
                interstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Interstitial ad displayed callback; a shown ad cannot be shown again
                        if (MainActivity.LOGGING) Log.e(MainActivity.LOGTAG, "Admob Interstitial ad displayed.");
                        // Clearing the field here makes later display calls return false rather
                        // than reshow a spent ad.
                        interstitial = null;
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Interstitial dismissed callback
                        if (MainActivity.LOGGING) Log.e(MainActivity.LOGTAG, "Admob Interstitial ad dismissed.");
                        if ( (bExitInterstialAd) && (mExitAdListner != null) )
                            mExitAdListner.OnExitAdDisplayed();
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Ad error callback
                if (MainActivity.LOGGING) Log.e(MainActivity.LOGTAG, "Admob Interstitial ad failed to load: " + loadAdError.getMessage());
                // With the field null, both display methods return false.
                interstitial = null;
            }
        });
    }

    /**
     * Returns false when no load has finished, the load failed, or the ad was already shown. The
     * flag is cleared first so that this dismissal skips the exit listener.
     */
    public boolean displayInterstitial() {
        bExitInterstialAd = false;

        if (interstitial != null) {
            interstitial.show(_activity);
            if (MainActivity.LOGGING) Log.i(MainActivity.LOGTAG, "Admob Interstitial displayed...");
            return true;
        }

        return false;
    }

    public boolean displayExitInterstitial () {
        // The flag is set even when nothing is shown; a false return means no dismissal will come,
        // so the listener will not run for this call.
        bExitInterstialAd = true;
        if (interstitial != null) {
            interstitial.show(_activity);
            if (MainActivity.LOGGING) Log.i(MainActivity.LOGTAG, "Admob Exit Interstitial displayed...");
            return true;
        }
        else {
            return false;
        }
    }

    public void exitAdProvider () {
        // MainActivity calls this whatever the ad mode, so the banner may never have been made.
        if (bannerAdView != null)
            bannerAdView.destroy();
        // After this, both display methods return false.
        interstitial = null;
        System.gc();
    }

    public void showBannerAd (FrameLayout layout) {
        // Only changes visibility; nothing is loaded here.
        layout.setVisibility(View.VISIBLE);
    }

    public void hideBannerAd (FrameLayout layout) {
        layout.setVisibility(View.GONE);
    }

    public void presentConsentForm() {
        URL privacyUrl = null;
        try {
            // If the URL is malformed, privacyUrl stays null and the form is still built with it.
            privacyUrl = new URL(privacyPolicyUrl);
        } catch (MalformedURLException e) {
            if (MainActivity.LOGGING) Log.e(MainActivity.LOGTAG, "AdmobAdProvider: Bad privacy policy URL " + privacyPolicyUrl);
        }

        // The field is assigned here, before load runs, so the loaded callback finds it set when
        // it calls show.
        consentForm = new ConsentForm.Builder(_context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        // The form can only be shown once it has loaded.
                        if (MainActivity.LOGGING) Log.d(MainActivity.LOGTAG, "Admob Consent form loaded.");
                        // Calling show before the form has loaded would report onConsentFormError
                        // instead.
                        consentForm.show();
                    }

                    @Override
                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
                        // The chosen status is only logged; it is neither stored nor applied to ad
                        // requests.
                        if (MainActivity.LOGGING) Log.d(MainActivity.LOGTAG, "Admob Consent form closed, status: " + consentStatus);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        if (MainActivity.LOGGING) Log.e(MainActivity.LOGTAG, "Admob Consent form error: " + errorDescription);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
        // Nothing is shown until onConsentFormLoaded runs.
        consentForm.load();
    }

    public interface OnExitAdDisplayListner {
        void OnExitAdDisplayed();
    }
}
