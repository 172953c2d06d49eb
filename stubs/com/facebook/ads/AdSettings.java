package com.facebook.ads;

/**
 * Stand-in for the Facebook ad SDK's settings, not the SDK itself: there are no ads to test.
 */
public class AdSettings {

    /**
     * Ignores the hash, unlike the Facebook SDK, which registers it.
     */
    public static void addTestDevice(String deviceHash) {
    }
}
