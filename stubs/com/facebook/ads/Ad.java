package com.facebook.ads;

/** Stand-in for the Audience Network SDK's Ad: the ad object handed to listener callbacks. */
public interface Ad {
}
