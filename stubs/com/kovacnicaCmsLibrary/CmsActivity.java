package com.kovacnicaCmsLibrary;

import android.support.v4.app.FragmentActivity;

/**
 * Stand-in for the ad SDK's base activity, not the SDK itself: a support FragmentActivity with the
 * SDK's callbacks as empty hooks. It serves no ads, so none of these is ever called by it.
 */
public class CmsActivity extends FragmentActivity {

    public void onCmsReady() {
    }

    public void onAdStateChanged(boolean showing) {
    }

    public void onCmsEvent(String name) {
    }

    public void onBannerLoaded(String name) {
    }

    public void onBannerFailed(String name) {
    }

    public void onNativeAdsLoaded(String name) {
    }

    public void onStickeezReady(String name) {
    }

    public void onStickeezLoaded(String name) {
    }

    public void onInterstitialClosed(String name) {
    }

    public void onHowToDismissed(String name) {
    }
}
