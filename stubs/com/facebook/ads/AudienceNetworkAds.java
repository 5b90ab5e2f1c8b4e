package com.facebook.ads;

import android.content.Context;

/** Stand-in for the Audience Network SDK's AudienceNetworkAds: there is no ad server to set up here. */
public class AudienceNetworkAds {

    public static void initialize(Context context) {
    }
}
