/*
 * Hosts the how-to menu: two tiles open ExplanationActivity and ResizeWidgetActivity, and back
 * goes through the same interstitial flow as the resize screen. On creation it takes the native ad
 * held in MainActivity.selectedAd and starts LoadAdTask. That task inflates the ad layout off the
 * main thread, then drives the main-thread steps through numbered progress codes. onProgressUpdate
 * fills the views in the order the codes are published, using the activity's nativeAdContainer and
 * adInfo. Banner callbacks only show, refill or hide bannerR.
 */
package com.mibemex;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.ads.NativeAd;
import com.mibemex.slideshow.FontHelper;
import com.mibemex.customComponents.AutoResizeTextView;

public class TutorialActivity extends CmsActivity {
	/**
	 * Both tiles start their screens with this one request code.
	 */
	static int requestCode = 231;
	RelativeLayout addWidgetButton, resizeWidgetButton, nativeAdContainer;
	AutoResizeTextView backButton;
	NativeAd adInfo;
	boolean backPending = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		addWidgetButton = (RelativeLayout) findViewById(R.id.addWidget);
		addWidgetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(TutorialActivity.this,
						ExplanationActivity.class);
				startActivityForResult(intent, requestCode);
			}
		});

		resizeWidgetButton = (RelativeLayout) findViewById(R.id.resizeWidget);
		resizeWidgetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(TutorialActivity.this,
						ResizeWidgetActivity.class);
				startActivityForResult(intent, requestCode);
			}
		});

		backButton = (AutoResizeTextView) findViewById(R.id.back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});

		nativeAdContainer = (RelativeLayout) findViewById(R.id.nativeAdContainer);
		// adInfo may be null, in which case LoadAdTask hides the inflated ad view instead of
		// filling it. From Honeycomb on, execute() runs tasks one at a time on a serial executor,
		// so the thread pool lets this task run alongside other tasks.
		adInfo = MainActivity.selectedAd;

		// activate advertisement
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new LoadAdTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					(Void[]) null);
		else
			new LoadAdTask().execute((Void) null);

		((AutoResizeTextView) findViewById(R.id.howTo)).setTypeface(FontHelper
				.getInstance(this).getTypeface());
		((AutoResizeTextView) findViewById(R.id.addWidgetTextView))
				.setTypeface(FontHelper.getInstance(this).getTypeface());
		((AutoResizeTextView) findViewById(R.id.resizeWidgetTextView))
				.setTypeface(FontHelper.getInstance(this).getTypeface());
		((AutoResizeTextView) findViewById(R.id.back)).setTypeface(FontHelper
				.getInstance(this).getTypeface());

		applyBackgrounds();
	}

	public void applyBackgrounds() {
		findViewById(R.id.rootlayout).setBackgroundResource(
				getResources().getIdentifier("background", "drawable",
						getPackageName()));
		findViewById(R.id.addWidget)
				.setBackgroundResource(
						getResources().getIdentifier("my_background_selector",
								"drawable", getPackageName()));
		findViewById(R.id.resizeWidget)
				.setBackgroundResource(
						getResources().getIdentifier("my_background_selector",
								"drawable", getPackageName()));
	}

	@Override
	public void onBackPressed() {
		// With an interstitial already showing, only a pending back press finishes. Otherwise the
		// first press sets backPending and finishes at once if no interstitial can be shown.
		if (CmsManager.isInterstitialShowing())
			if (backPending) {
				finish();
			} else {
			}
		else {
			backPending = true;
			if (!CmsManager.showInterstitial(this, getString(R.string.cms_back_how_to))) {
				finish();
			}
		}
	}

	@Override
	public void onInterstitialClosed(String interstitialName) {
		// Finishes only when the back interstitial, matched ignoring case, closes after a back
		// press; other interstitials closing do nothing.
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
			bannerLayout.removeAllViews();
			bannerLayout.setVisibility(View.VISIBLE);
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

	/**
	 * loadAdView runs on a worker thread. Each publishProgress code is handled later on the main
	 * thread by showAdProgress, in the order published.
	 */
	public class LoadAdTask extends AsyncTask<Void, Integer, Boolean> {
		ImageView adIcon;
		RelativeLayout adView;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			return loadAdView(voids);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			showAdProgress(values);
		}

		@Override
		protected void onPostExecute(Boolean loaded) {
			onLoadFinished(loaded);
		}

		@Override
		protected void onCancelled() {
		}

		protected void onLoadFinished(Boolean loaded) {
		}

		protected void showAdProgress(Integer... progress) {
			// Code 10 attaches the inflated layout to the container; doing it here keeps changes
			// to the view tree on the main thread.
			if (progress[0] == 10) { // root layout
				adView.setVisibility(View.GONE);
				nativeAdContainer.addView(adView);
				adView.setVisibility(View.VISIBLE);
			} else if (progress[0] == 20) // icon
			{
				// Code 20 reveals the container and loads the icon asynchronously through
				// ImageLoader; any exception is only printed.
				nativeAdContainer.setVisibility(View.VISIBLE);
				adIcon = (ImageView) adView.findViewById(R.id.iconI);
				try {
					String imageURL = adInfo.getIconUrl();
					ImageLoader.getInstance().displayImage(imageURL, adIcon);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (progress[0] == 30) {
				((AutoResizeTextView) adView.findViewById(R.id.adTitle))
						.setText(adInfo.getTitle());

				Button btn = (Button) adView.findViewById(R.id.buttonAd);
				btn.setText(adInfo.getCallToAction());
				// The call-to-action button is registered with the ad as its clickable view. The
				// choices view is added only when the ad supplies one.
				adInfo.registerView(TutorialActivity.this, btn);
				View v = adInfo.getChoicesView(getApplicationContext());
				RelativeLayout adChoicesContainer = (RelativeLayout) adView
						.findViewById(R.id.chViewId);
				if (v != null) {
					adChoicesContainer.addView(v);
				}

			} else if (progress[0] == 40) {
				// Code 40 is sent only when adInfo is null, so the attached layout is hidden and
				// the container keeps its current visibility.
				adView.setVisibility(View.GONE);
			}
			super.onProgressUpdate(progress);
		}

		protected Boolean loadAdView(Void... voids) {
			// Inflated with no parent, so the layout_ attributes of the XML root are not applied
			// until addView. Example: with adInfo set the codes run 10, 20, 30; without it they
			// run 10, 40.
			adView = (RelativeLayout) LayoutInflater.from(
					getApplicationContext()).inflate(R.layout.native_ad2, null);
			publishProgress(10);
			if (adInfo != null) {
				publishProgress(20);
				publishProgress(30);
			} else {
				publishProgress(40);
			}
			// Always reports success; onPostExecute hands this value to onLoadFinished.
			return true;
		}

	}
}
