/*
 * Feeds a RecyclerView of picker thumbnails. Once ads exist, the NativeAdAdapter base places an ad
 * row at every tenth position. Each thumbnail comes from a file path, a drawable id or a color
 * string held in a SelectionState, and taps flip the enabled flag on those same objects. With
 * pickType 3 taps toggle freely; otherwise the previous choice, recorded in lastSelectedView and
 * lastSelectedPosition, is switched off so one item stays enabled. setItems fills the list and
 * rebuilds the view types.
 */
package com.mibemex.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.kovacnicaCmsLibrary.ads.NativeAd;
import com.mibemex.CustomGalleryActivity;
import com.mibemex.model.SelectionState;

import java.util.ArrayList;

public class GalleryAdapter extends NativeAdAdapter {
	Activity activity;
	CustomGalleryActivity galleryActivity;
	ItemClickListener listener;
	private boolean multiSelect;
	LayoutInflater itemInflater;
	public ArrayList<SelectionState> items = new ArrayList<SelectionState>();
	View lastSelectedView;
	public int lastSelectedPosition;
	int selectedCount = 0;
	double screenDiagonal;
	float screenScale;
	int screenWidth;
	FrameLayout.LayoutParams itemLayoutParams;
	RelativeLayout.LayoutParams centeredLayoutParams;
	DisplayImageOptions thumbOptions;

	public interface ItemClickListener {
		void onItemClick(int position);
	}

	// data is passed into the constructor
	public GalleryAdapter(Activity activity, boolean multi,
			ArrayList<NativeAd> adItems,
			ItemClickListener clickListener) {
		super(activity, adItems);

		this.listener = clickListener;
		this.activity = activity;
		// The activity must be a CustomGalleryActivity, since pickType is read from it during
		// binding and clicks.
		galleryActivity = (CustomGalleryActivity) activity;
		this.itemInflater = LayoutInflater.from(this.activity);
		this.multiSelect = multi;

		// configure the image loader
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(activity)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO);
		// LIFO order loads the most recently requested thumbnails first, which while scrolling are
		// the ones on screen; disk files are named by MD5 and capped at 50 MB.
		ImageLoader.getInstance().init(config.build());

		// RGB_565 uses two bytes per pixel instead of four. The launcher icon stands in while
		// loading, for an empty URI and on failure.
		thumbOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				.showImageForEmptyUri(R.drawable.ic_launcher)
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true)
				.considerExifParams(false).bitmapConfig(Bitmap.Config.RGB_565).build();

		// get measurements
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int x = dm.widthPixels;
		int y = dm.heightPixels;
		// Diagonal in inches. Example: 1600x2560 at 320 dpi gives about 3019 / 320 = 9.43, so
		// screenScale is doubled; 1080x1920 at 480 dpi gives about 4.59 and keeps the density as
		// it is.
		screenDiagonal = Math.sqrt(x * x + y * y) / dm.densityDpi;
		screenScale = activity.getResources().getDisplayMetrics().density;

		if (screenDiagonal > 9)
			screenScale *= 2;
		else if (screenDiagonal >= 6)
			screenScale *= 1.5;

		// item size from the screen width
		screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// The integer division runs first: a 1080 px wide screen gives 1080 / 3 = 360, times 0.92
		// = 331 px per square item.
		itemSize = (int) (screenWidth / 3 * 0.92f);

		itemLayoutParams = new FrameLayout.LayoutParams(itemSize, itemSize);
		centeredLayoutParams = new RelativeLayout.LayoutParams(itemSize,
				itemSize);
		centeredLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		// items is still empty here, and the base constructor has already built the view types, so
		// the list shows nothing until setItems.
		this.itemTotal = items.size();
		this.adInterval = 10;
	}

	/**
	 * Copies the given list, so later changes to the caller's list do not reach the adapter. The
	 * argument must not be items itself, because that list is cleared before the copy.
	 */
	public void setItems(ArrayList<SelectionState> items) {
		this.items.clear();
		this.items.addAll(items);
		this.itemTotal = this.items.size();
		this.adInterval = 10;
		// View types depend on itemTotal and adInterval, so they are rebuilt after both are set.
		buildViewTypes();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		return super.onCreateViewHolder(parent, viewType);
	}

	// inflates the row layout from xml when needed
	@Override
	public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
		// Type 0 is a thumbnail; every other type gets an ad row whose minimum width spans three
		// items.
		if (viewType == 0) {
			return new QueueViewHolder(itemInflater.inflate(
					R.layout.custom_gallery_item, parent, false));
		}
		View view = inflater.inflate(R.layout.native_item_dialog, parent, false);
		view.setMinimumWidth(itemSize * 3);
		return new NativeAdAdapter.NativeAdViewHolder(view);
	}

	// binds the data of the position to the holder
	@Override
	public void bindItem(BaseViewHolder viewHolder, int position) {
		viewHolder.bind(position);
	}

	/**
	 * Switches off only the items that are currently enabled, resets the counter and rebinds every
	 * row.
	 */
	public void clearSelection() {
		// clear checked items
		for (SelectionState item : getSelectedItems()) {
			item.enabled = false;
		}
		selectedCount = 0;
		notifyDataSetChanged();
	}

	public SelectionState getItem(int id) {
		return items.get(id);
	}

	/**
	 * Overwrites the counter that getSelectedCount reports; toggleSelection then counts up or down
	 * from this value.
	 */
	public void setSelectedPosition(int pos) {
		selectedCount = pos;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// total number of rows
	@Override
	public int getItemCount() {
		// Counts the SelectionState items and the ad slots held in viewTypes.
		return super.getItemCount();
	}

	// stores and recycles views as they are scrolled off screen
	public class QueueViewHolder extends BaseViewHolder implements View.OnClickListener {
		ImageView thumbnail, checkBox;

		public QueueViewHolder(View view) {
			super(view);
			checkBox = (ImageView) view.findViewById(R.id.imgQueueMultiSelected);
			thumbnail = (ImageView) view.findViewById(R.id.imgQueue);
			if (galleryActivity.pickType == 1) {
				thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			}
			if (itemLayoutParams != null) {
				itemView.setLayoutParams(itemLayoutParams);
			}
		}

		@Override
		public void bind(int position) {
			if (adItems != null && adItems.size() > 0) {
				// Skips the ad rows before this position. With adInterval 10 the ads sit at 9, 19
				// and so on, so position 12 gives offset 1 and item 11.
				int offset = position / adInterval;
				position -= offset;
			}

			SelectionState item = items.get(position);
			if (multiSelect)
				checkBox.setVisibility(View.VISIBLE);
			else
				checkBox.setVisibility(View.GONE);
			try {
				// The checkbox tag holds the item index and the thumbnail tag holds the checkbox;
				// onClick and toggleSelection find both through these tags.
				checkBox.setTag(position);
				thumbnail.setTag(checkBox);
				thumbnail.setOnClickListener(this);
				if (multiSelect) {

					if (galleryActivity.pickType == 3) {
						ImageLoader.getInstance().displayImage(
								"file://" + item.name, thumbnail, thumbOptions,
								null);
					} else if (item.index != -1) // load photo from resource
					{
						thumbnail.setImageResource(item.index);
					} else // load color
					{
						thumbnail.setImageResource(android.R.color.transparent);
						// A malformed color string makes parseColor throw, which the catch below
						// only prints.
						thumbnail.setBackgroundColor(Color.parseColor(item.name));
					}

				} else {
					if (item.index != -1) {
						ImageLoader.getInstance().displayImage(
								"drawable://" + item.index, thumbnail, thumbOptions,
								null);
					} else {
						thumbnail.setImageResource(android.R.color.transparent);
						thumbnail.setBackgroundColor(Color.parseColor(items
								.get(position).name));
					}
				}
				if (multiSelect) {

					// The checkbox mirrors the enabled flag, and a bound enabled item becomes the
					// recorded last selection.
					checkBox.setSelected(item.enabled);
					// if we have enabled the only element, then mark it as
					// selected view
					if (item.enabled) {
						lastSelectedView = thumbnail;
						lastSelectedPosition = position;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onClick(View v) {
			// This is the index into items, not the adapter position.
			int tag = (Integer) ((ImageView) v.getTag()).getTag();
			if (galleryActivity.pickType == 3) {
				toggleSelection(v, tag);
			}

			else if (galleryActivity.pickType != 3) {
				// get current selected
				if (!items.get(tag).enabled)
					toggleSelection(v, tag);

				// disable previous selected
				if (lastSelectedView != null) {
					// Example: with item 2 selected, tapping item 5 enables 5 (count 1 to 2), then
					// turns 2 off (count back to 1).
					if (tag != lastSelectedPosition) {
						if (items.get(lastSelectedPosition).enabled) {
							toggleSelection(lastSelectedView,
									lastSelectedPosition);
						}
					}
				}

				lastSelectedView = v;
				lastSelectedPosition = tag;

			}
			// The listener is called after the selection has already changed.
			listener.onItemClick(tag);
		}
	}

	// returns copy of the selected items
	public ArrayList<SelectionState> getSelectedItems() {
		// The list is new but holds the same SelectionState objects, so changing their enabled
		// flag changes the adapter's items.
		ArrayList<SelectionState> result = new ArrayList<SelectionState>();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).enabled) {
				result.add(items.get(i));
			}
		}
		return result;
	}

	public int getSelectedCount() {
		// Returns the tracked counter rather than recounting enabled items.
		return selectedCount;
	}

	public void toggleSelection(View view, int pos) {

		// The view must be a thumbnail whose tag is its checkbox; the flag flips, the counter
		// moves by one and the checkbox shows the new state.
		if (items.get(pos).enabled) {
			items.get(pos).enabled = false;
			selectedCount--;
		} else {
			items.get(pos).enabled = true;
			selectedCount++;
		}

		((ImageView) view.getTag()).setSelected(items.get(pos).enabled);
	}

}
