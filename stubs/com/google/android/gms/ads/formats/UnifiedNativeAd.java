package com.google.android.gms.ads.formats;

/**
 * Stand-in for the Google Mobile Ads UnifiedNativeAd: the assets of one native ad. There is no ad
 * server here, so none is ever made.
 */
public abstract class UnifiedNativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract NativeAd.Image getIcon();

    public abstract String getPrice();

    public abstract String getStore();

    public abstract Double getStarRating();

    public abstract String getAdvertiser();
}
