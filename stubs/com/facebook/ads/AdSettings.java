package com.facebook.ads;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/** Stand-in for the Audience Network SDK's AdSettings: keeps the test device ids. */
public class AdSettings {
    private static final Set<String> testDevices = new HashSet<>();

    public static void addTestDevices(Collection<String> deviceIds) {
        testDevices.addAll(deviceIds);
    }
}
