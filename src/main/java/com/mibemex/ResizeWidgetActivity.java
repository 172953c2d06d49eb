/*
 * Shows the resize instructions with a back control, a shared typeface on its text views and
 * drawable backgrounds looked up by name. Leaving the screen goes through an interstitial. A back
 * press sets backPending and asks CmsManager to show it, and the activity finishes either at once
 * when nothing can be shown or when that interstitial later closes. Banner callbacks only show,
 * refill or hide the bannerR container.
 */
package com.mibemex;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.mibemex.slideshow.FontHelper;
import com.mibemex.customComponents.AutoResizeTextView;

public class ResizeWidgetActivity extends CmsActivity {
	AutoResizeTextView backButton;
	boolean backPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_resize_widget);

		backButton = (AutoResizeTextView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		((AutoResizeTextView) findViewById(R.id.back)).setTypeface(FontHelper
				.getInstance(this).getTypeface());
		((AutoResizeTextView) findViewById(R.id.resizeWidgetTextView))
				.setTypeface(FontHelper.getInstance(this).getTypeface());
		((AutoResizeTextView) findViewById(R.id.infoTextView))
				.setTypeface(FontHelper.getInstance(this).getTypeface());

		applyBackgrounds();
	}

	public void applyBackgrounds() {
		// getIdentifier returns 0 when no drawable has that name, and a resource id of 0 leaves
		// the view with no background.
		findViewById(R.id.rootlayout).setBackgroundResource(
				getResources().getIdentifier("background", "drawable",
						getPackageName()));
		findViewById(R.id.resizeWidget)
				.setBackgroundResource(
						getResources().getIdentifier("my_background_selector",
								"drawable", getPackageName()));
	}

	@Override
	public void onBackPressed() {
		// While an interstitial is on screen, a back press finishes only if an earlier press
		// already asked for the back interstitial; otherwise it is ignored.
		if (CmsManager.isInterstitialShowing())
			if (backPending) {
				finish();
			} else {
			}
		else {
			backPending = true;
			// A false result means nothing was shown, so the activity finishes now instead of
			// waiting for onInterstitialClosed.
			if (!CmsManager.showInterstitial(this, getString(R.string.cms_back_how_to))) {
				finish();
			}
		}
	}

	@Override
	public void onInterstitialClosed(String interstitialName) {
		// Only the back interstitial, matched ignoring case and only after a back press, ends the
		// activity.
		if (interstitialName.equalsIgnoreCase(getString(R.string.cms_back_how_to)) && backPending) {
			finish();
		}
	}

	@Override
	public void onBannerLoaded(String name) {
		ViewGroup banner = CmsManager.getBanner(this,
				getString(R.string.cms_banner));
		if (banner != null) {
			RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.bannerR);
			bannerLayout.setVisibility(View.VISIBLE);
			// Old children are removed first, so repeated loads keep a single banner in the
			// container.
			bannerLayout.removeAllViews();
			bannerLayout.addView(banner);
		}
	}

	@Override
	public void onBannerFailed(String name) {
		RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.bannerR);
		if (bannerLayout != null) {
			bannerLayout.setVisibility(View.GONE);
		}
	}

}
