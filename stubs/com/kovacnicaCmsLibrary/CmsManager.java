package com.kovacnicaCmsLibrary;

import android.app.Activity;
import android.view.ViewGroup;

import com.kovacnicaCmsLibrary.ads.NativeAd;

import java.util.ArrayList;

/**
 * Stand-in for the ad SDK's manager, not the SDK itself. It has no ads: it loads nothing, shows
 * nothing (every show call answers false), and hands out no views and no native ads.
 */
public class CmsManager {

    /**
     * The callbacks a screen that is not a CmsActivity receives.
     */
    public interface CmsListener {
        void onCmsReady(boolean ready);

        void onAdLoaded(String name);

        void onAdFailed(String name);

        void onNativeAdsLoaded(String name);

        void onBannerLoaded(String name);

        void onBannerFailed(String name);

        void onStickeezReady(String name);

        void onStickeezLoaded(String name);

        void onLoadStarted();

        void onLoadFinished();
    }

    public static void configure(boolean fromServer, String facebookStartId, String appLovinStartId, boolean crossPromotion) {
    }

    public static void onResume(Activity activity, CmsListener listener) {
    }

    public static void onPause(Activity activity) {
    }

    public static boolean showInterstitial(Activity activity, String name) {
        return false;
    }

    public static boolean isInterstitialShowing() {
        return false;
    }

    public static ArrayList<NativeAd> getNativeAds(Activity activity, String name) {
        return new ArrayList<NativeAd>();
    }

    public static ViewGroup getBanner(Activity activity, String name) {
        return null;
    }

    public static ViewGroup getStickeezView(Activity activity, String name) {
        return null;
    }

    public static void loadStickeez(Activity activity, String name) {
    }
}
