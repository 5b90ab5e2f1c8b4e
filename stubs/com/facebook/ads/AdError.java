package com.facebook.ads;

/** Stand-in for the Audience Network SDK's AdError: why an ad request failed. */
public class AdError {
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getErrorMessage() {
        return code + ": " + message;
    }
}
