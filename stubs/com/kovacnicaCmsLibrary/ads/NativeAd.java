package com.kovacnicaCmsLibrary.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK's native ad, not the SDK itself: the members the app reads. The
 * stand-in CmsManager serves no ads, so nothing implements it.
 */
public interface NativeAd {
    String getTitle();

    String getCallToAction();

    String getIconUrl();

    String getImageUrl();

    String getHorizontalImageUrl();

    String getVerticalImageUrl();

    String getCustomCreative1Url();

    String getCustomCreative2Url();

    String getGifUrl();

    View getChoicesView(Context context);

    void registerView(Activity activity, View view);
}
