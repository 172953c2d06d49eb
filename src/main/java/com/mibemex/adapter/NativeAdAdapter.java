/*
 * A RecyclerView adapter in which viewTypes decides, for each position, whether the row is an item
 * (0) or a native ad (1). Subclasses set itemTotal and adInterval and override createHolder and
 * bindItem for their own items. preloadImages tries ad images one after another until one loads,
 * sizes ad rows from that image's aspect ratio, rebuilds viewTypes and refreshes the list. Ad rows
 * choose their ad through the static rotationIndex, so successive ad binds, across all instances,
 * cycle through adItems.
 */
package com.mibemex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.kovacnicaCmsLibrary.ads.NativeAd;
import com.mibemex.customComponents.AutoResizeTextView;

import java.util.ArrayList;

/**
 * Adapter that implement most used item functionality, it is used in lists with
 * mixed item types, but it also can operate only for the ad items.
 * 
 */
public class NativeAdAdapter extends RecyclerView.Adapter {

	/**
	 * Shared by every adapter instance; each ad bind advances it by one.
	 */
	public static int rotationIndex = 0;

	protected RelativeLayout.LayoutParams imageLayoutParams;
	protected FrameLayout.LayoutParams adLayoutParams;
	protected int itemSize;
	private ArrayList<Integer> viewTypes;
	ViewGroup parentGroup;
	Context context;
	LayoutInflater inflater;
	/**
	 * Number of non-ad items; it must be set before buildViewTypes runs.
	 */
	int itemTotal = 0;
	public ArrayList<NativeAd> adItems;
	/**
	 * An ad fills every adInterval-th position; subclasses may change this before rebuilding the
	 * view types.
	 */
	int adInterval = 12;
	public float aspectRatio = 1f;
	public boolean adLoaded = false;
	/**
	 * White is kept when the color resources cannot be read. These fields are static, so the
	 * latest adapter's colors apply to every holder created after it.
	 */
	public static int bottomTextColor = Color.WHITE;
	public static int titleTextColor = Color.WHITE;
	int loadCount;
	DisplayImageOptions displayOptions;
	String[] imageUrls;

	public NativeAdAdapter(Context context, ArrayList<NativeAd> adContent) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		try {
			// Reads the native ad text colors from resources and sets them in
			// the corresponding variables
			NativeAdAdapter.titleTextColor = this.context.getResources().getColor(
					R.color.nativeADTitleTextColorGallery);
			NativeAdAdapter.bottomTextColor = this.context.getResources().getColor(
					R.color.nativeADBottomTextColorGallery);
		} catch (Exception e) {

		}

		viewTypes = new ArrayList<Integer>();
		adItems = adContent;
		buildViewTypes();
	}

	public void buildViewTypes() {
		viewTypes.clear();
		if (adItems != null && adItems.size() > 0) {
			// Adds one ad slot per adInterval - 1 items. With 25 items and interval 10 there are
			// 25 + 25/9 = 27 entries, with ads at positions 9 and 19.
			for (int i = 0; i < itemTotal + (itemTotal / (adInterval - 1)); i++) {
				if ((i + 1) % adInterval == 0)
					viewTypes.add(1);
				else
					viewTypes.add(0);
			}
		} else {
			// Without ads, every position is an item.
			for (int i = 0; i < itemTotal; i++) {
				viewTypes.add(0);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return createHolder(parent, viewType);
	}

	public BaseViewHolder createHolder(ViewGroup parent,
			int viewType) {
		this.parentGroup = parent;
		if (viewType == 1)
			return new NativeAdViewHolder(inflater.inflate(
					R.layout.native_item_dialog, parent, false));
		// Types other than 1 must be handled by a subclass override.
		return null;
	}

	public void preloadImages(final ArrayList<NativeAd> items, final int index) {
		// items must be non-empty, with index inside it. The limit allows size + 1 attempts: with
		// 3 ads, calls made while loadCount is 0 to 3 each load an image, and the fifth call stops
		// with adLoaded set and no adLayoutParams.
		if (loadCount <= items.size()) {
			loadCount++;
		} else {
			adLoaded = true;
			prepareImages();
			buildViewTypes();
			notifyDataSetChanged();
			return;
		}

		ImageLoader
				.getInstance()
				.loadImage(
						items.get(index).getImageUrl(),
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
								// A failed image moves on to the next ad, wrapping to 0 after the
								// last.
								preloadImages(items, (index + 1) % items.size());
							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								if (loadedImage != null) {
									// get metrics of the image
									aspectRatio = (float) loadedImage.getWidth()
											/ loadedImage.getHeight();
									int imageWidth = NativeAdAdapter.this.context
											.getResources().getDisplayMetrics().widthPixels;

									// height scale factor of the ad item
									float MAGIC_NUMBER = 1.76f;

									// Rows span the screen width and are 1.76 times the image's
									// scaled height. Example: a 1200x628 image on a 1080 px screen
									// gives 1080 / 1.911 * 1.76 = 994 px.
									adLayoutParams = new FrameLayout.LayoutParams(
											imageWidth,
											(int) (imageWidth / aspectRatio * MAGIC_NUMBER));

									// Ad holders built from now on take adLayoutParams, and the
									// rebuild plus notify refreshes every row.
									adLoaded = true;
									prepareImages();
									buildViewTypes();
									notifyDataSetChanged();
								} else {
									preloadImages(items,
											(index + 1) % items.size()); // try
																			// loading
																			// another
																			// image
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {
							}
						});
	}

	public void prepareImages() {

		// RGB_565, power-of-two downsampling and a disk cache only.
		displayOptions = new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .cacheOnDisk(true).cacheInMemory(false).build();

		if (adItems != null && adItems.size() > 0) {
			imageUrls = new String[adItems.size()];
			for (int i = 0; i < adItems.size(); i++) {
				imageUrls[i] = adItems.get(i).getImageUrl();
			}
			// Only the first ad's image is requested, with a listener that does nothing; bind uses
			// the collected URLs.
			ImageLoader.getInstance().loadImage(
					imageUrls[0],
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder,
			int position) {
		// Holders returned by createHolder must extend BaseViewHolder for this cast to succeed.
		bindItem((BaseViewHolder) viewHolder, position);
	}

	public void bindItem(BaseViewHolder holder, int position) {
		holder.bind(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Positions are looked up here and counted in getItemCount, so viewTypes must be rebuilt
		// whenever itemTotal, adInterval or adItems change.
		return viewTypes.get(position);
	}

	class NativeAdViewHolder extends BaseViewHolder {

		private RelativeLayout rootLayout;
		private View registrationView;
		private LinearLayout contentLayout;
		private AutoResizeTextView titleView;
		private RelativeLayout imageHolder;
		private ImageView adImage;
		private LinearLayout mustViewTextHolder;
		private RelativeLayout mustViewHolder, adTextHolder;
		private AutoResizeTextView bodyText;
		private AutoResizeTextView buttonText;
		private ProgressBar loadingBar;

		private void findViews(View root) {
			rootLayout = (RelativeLayout) root
					.findViewById(R.id.rlNativeItemRoot);
			registrationView = root.findViewById(R.id.viewForRegistration);
			contentLayout = (LinearLayout) root
					.findViewById(R.id.llNativeItemRoot);
			titleView = (AutoResizeTextView) root
					.findViewById(R.id.txtNativeAdTitle);
			imageHolder = (RelativeLayout) root
					.findViewById(R.id.rlNativeAdImgHolder);
			adImage = (ImageView) root.findViewById(R.id.imgNativeAd);
			mustViewTextHolder = (LinearLayout) root
					.findViewById(R.id.llMustViewAdTextHolder);
			mustViewHolder = (RelativeLayout) root
					.findViewById(R.id.rlMustViewHolder);
			adTextHolder = (RelativeLayout) root
					.findViewById(R.id.rlAdTextHolder);
			bodyText = (AutoResizeTextView) root
					.findViewById(R.id.txtAdText);
			buttonText = (AutoResizeTextView) root
					.findViewById(R.id.txtNativeAdButtonTitle);
			loadingBar = (ProgressBar) root.findViewById(R.id.pgLoading);
		}

		public NativeAdViewHolder(View root) {
			super(root);
			findViews(root);
			buttonText.setTextColor(NativeAdAdapter.titleTextColor);
			titleView.setTextColor(NativeAdAdapter.bottomTextColor);

			// adLayoutParams exist only after preloadImages has loaded an image; holders built
			// earlier keep the XML size.
			if (adLayoutParams != null) {
				itemView.setLayoutParams(adLayoutParams);
			}

			if (imageLayoutParams != null) {
				adImage.setLayoutParams(imageLayoutParams);
			}

		}

		@Override
		public void bind(int position) {

			if (adItems == null || adItems.size() == 0) {
				return;
			}

			// The ad does not depend on the position. With 3 ads, successive binds show ads 0, 1,
			// 2, 0 and so on.
			int index = (rotationIndex++)
					% NativeAdAdapter.this.adItems.size();

			titleView
					.setText(NativeAdAdapter.this.adItems.get(index).getTitle());
			buttonText.setText(NativeAdAdapter.this.adItems.get(index)
					.getCallToAction());

			loadingBar.setVisibility(View.VISIBLE);

			String imageURL;
			// Cached URLs are used only when prepareImages covered every current ad; otherwise the
			// URL comes straight from the ad.
			if (NativeAdAdapter.this.imageUrls != null && NativeAdAdapter.this.imageUrls.length >= NativeAdAdapter.this.adItems.size()) {
				imageURL = imageUrls[index];
			} else {
				imageURL = NativeAdAdapter.this.adItems.get(index).getImageUrl();
			}

			ImageLoader.getInstance().displayImage(
					imageURL,
					adImage,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							loadingBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							if (loadingBar != null)
								loadingBar.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

			// context must be an Activity for this cast; the whole row is registered as the ad's
			// clickable view.
			NativeAdAdapter.this.adItems.get(index).registerView((Activity) context,
					itemView);

			View mustView = NativeAdAdapter.this.adItems.get(index)
					.getChoicesView(NativeAdAdapter.this.context);

			// Holders are reused, so an earlier ad's choices view is removed first.
			if (mustViewHolder != null && mustViewHolder.getChildCount() > 0) {
				mustViewHolder.removeAllViews();
			}
			// The body text is shown only when the ad supplies a choices view.
			bodyText.setVisibility(View.GONE);
			if (mustView != null) {
				mustViewHolder.addView(mustView);
				bodyText.setVisibility(View.VISIBLE);
			}
		}
	}

	public class BaseViewHolder extends RecyclerView.ViewHolder {
		public BaseViewHolder(View itemView) {
			super(itemView);
		}

		/**
		 * The default does nothing; holder subclasses override it.
		 */
		public void bind(int position) {

		}
	}

	@Override
	public int getItemCount() {
		// Item and ad slots are counted together.
		return viewTypes.size();
	}

}
