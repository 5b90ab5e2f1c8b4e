package com.google.android.gms.ads;

/** Stand-in for the Google Mobile Ads SDK's LoadAdError: why an ad load failed. */
public class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return code + ": " + message;
    }
}
