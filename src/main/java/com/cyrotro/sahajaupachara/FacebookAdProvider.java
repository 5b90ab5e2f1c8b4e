/*
 * Wraps the Facebook Audience Network SDK for one banner and one interstitial ad. The constructor
 * initialises the SDK and registers test devices; initAdaptiveBanner adds a 50-dp-high banner to a
 * given layout and loads it, while initInterstitial builds the interstitial with its listener and
 * starts the first load. The two display methods show the ad only when it is loaded and not
 * invalidated, and they differ only in the exit flag, which decides whether dismissal calls back
 * the exit listener. Nothing here loads a new interstitial after a show, so callers use
 * requestNewInterstitial for that.
 */
package com.cyrotro.sahajaupachara;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.util.ArrayList;
import java.util.List;

public class FacebookAdProvider {

    Context _context;

    // Facebook ad
    private InterstitialAd interstitial;
    private InterstitialAdListener interstitialAdListener = null;
    private AdView bannerAdView = null;
    private AdListener bannerAdListener = null;

    /**
     * Set by the constructor and replaced by initInterstitial; called only when an interstitial
     * started through displayExitInterstitial is dismissed.
     */
    private OnExitAdDisplayListner mExitAdListner = null;
    /**
     * Marks whether the ad now showing was started as the exit ad; displayInterstitial clears it
     * and displayExitInterstitial sets it.
     */
    private boolean bExitInterstialAd = false;

    public FacebookAdProvider(Context context, OnExitAdDisplayListner listener) {

        _context  = context;
        mExitAdListner = listener;

        AudienceNetworkAds.initialize(_context);

        List<String> list = new ArrayList<>();
        list.add("TEST_DEVICE_ID_1");
        list.add("TEST_DEVICE_ID_2");
        list.add("TEST_DEVICE_ID_3");
        list.add("TEST_DEVICE_ID_4");
        list.add("TEST_DEVICE_ID_5");
        list.add("TEST_DEVICE_ID_6");

        // Requests made from devices in this list are served test ads rather than live ones.
        AdSettings.addTestDevices(list);
    }

    void initAdaptiveBanner(FrameLayout layout, String adId) {

        if (layout != null) {
            if (MainActivity.LOGGING) Log.v(MainActivity.LOGTAG, "FacebookAdProvider: Banner Initialization");
            bannerAdView = new AdView(_context, adId, AdSize.BANNER_HEIGHT_50);
            layout.addView(bannerAdView);
            loadAdaptiveBannerAd();
            // The container is made visible as soon as the load is requested, before any ad has
            // arrived; a null layout skips banner creation entirely.
            layout.setVisibility(View.VISIBLE);
        }
    }

    void initInterstitial(String adId, OnExitAdDisplayListner listener) {

        mExitAdListner = listener;
        // Instantiate an InterstitialAd object.
        interstitial = new InterstitialAd(_context, adId);

        interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                // Interstitial ad displayed callback
                if (MainActivity.LOGGING) Log.e(MainActivity.LOGTAG, "Facebook Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                if (MainActivity.LOGGING) Log.e(MainActivity.LOGTAG, "Facebook Interstitial ad dismissed.");
                // Only dismissals of an ad started by displayExitInterstitial reach the exit
                // listener; ordinary interstitials end here with just the log line.
                if ( (bExitInterstialAd) && (mExitAdListner != null) )
                    mExitAdListner.OnExitAdDisplayed();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                if (MainActivity.LOGGING) Log.e(MainActivity.LOGTAG, "Facebook Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                if (MainActivity.LOGGING) Log.d(MainActivity.LOGTAG, "Facebook Interstitial ad is loaded and ready to be displayed!");
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                if (MainActivity.LOGGING) Log.d(MainActivity.LOGTAG, "Facebook Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                if (MainActivity.LOGGING) Log.d(MainActivity.LOGTAG, "Facebook Interstitial ad impression logged!");
            }
        };
        requestNewInterstitial();
    }

    // Load the adaptive banner
    void loadAdaptiveBannerAd() {
        bannerAdView.loadAd();
    }

    public void requestNewInterstitial() {
        // Does nothing until initInterstitial has created the ad object.
        if (interstitial == null)
            return;

        // The listener is attached through the load config on each request, which is why it is
        // kept in a field rather than built once inline.
        interstitial.loadAd(
                interstitial.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());
    }

    public boolean displayInterstitial() {
        // Cleared before the checks, so even a failed attempt stops a later dismissal from being
        // treated as an exit.
        bExitInterstialAd = false;

        if ( ( interstitial != null ) && ( interstitial.isAdLoaded() ) ) {

            // A loaded ad can still be invalidated and is then not shown; false tells the caller
            // that no ad appeared.
            if ( ( interstitial.isAdInvalidated() ) ) {
                return false;
            }
            else {
                interstitial.show();
                if (MainActivity.LOGGING) Log.i(MainActivity.LOGTAG, "Facebook Interstitial displayed...");
                return true;
            }
        }

        return false;
    }

    public boolean displayExitInterstitial () {
        // Set before the checks; if nothing is shown no dismissal follows, so the listener is not
        // called and the caller sees false instead.
        bExitInterstialAd = true;
        if ( ( interstitial != null ) && ( interstitial.isAdLoaded() ) ) {

            if ( ( interstitial.isAdInvalidated() ) ) {
                return false;
            }
            else {
                interstitial.show();
                if (MainActivity.LOGGING) Log.i(MainActivity.LOGTAG, "Facebook Exit Interstitial displayed...");
                return true;
            }
        }
        else {
            return false;
        }
    }

    public void exitAdProvider () {
        // Both objects are dereferenced here, so initInterstitial and initAdaptiveBanner must both
        // have run before this is called.
        interstitial.destroy();
        bannerAdView.destroy();
        System.gc();
    }

    public void showBannerAd (FrameLayout layout) {
        layout.setVisibility(View.VISIBLE);
    }

    public void hideBannerAd (FrameLayout layout) {
        // GONE also removes the container from the layout, unlike INVISIBLE; showBannerAd makes it
        // visible again.
        layout.setVisibility(View.GONE);
    }

    public interface OnExitAdDisplayListner {
        void OnExitAdDisplayed();
    }
}
