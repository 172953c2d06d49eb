/*
 * Drives a RecyclerView photo-picker grid. Optional extra items come first and photos follow; when
 * showNativeAds is set, a full-width native ad item is placed after each block of columns ×
 * adInterval photos. rebuildItems turns those lists into itemTypes (-1 extra, 0 photo, 1 ad), and
 * itemTypes alone decides getItemCount, getItemViewType and so which holder createHolder builds.
 * itemTypes changes only in rebuildItems, so a change to extraItems or showNativeAds takes effect
 * only after a call to it. Holders map adapter positions back to photo or ad indexes, and clicks
 * on photos update the shared selection lists and report through PhotoSelectionListener.
 */
package me.crosswall.photo.pick.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.kovacnicaCmsLibrary.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;

import me.crosswall.photo.pick.PickSettings;
import me.crosswall.photo.pick.R;
import me.crosswall.photo.pick.model.Photo;
import me.crosswall.photo.pick.util.UriUtils;
import me.crosswall.photo.pick.widget.ThumbnailView;

public class PhotoAdapter extends RecyclerView.Adapter {
 public interface PhotoSelectionListener {
  void onPhotoSelected(String path);
  void onPhotoDeselected(String path);
  void onSingleSelected(String path);
  void onPhotoClicked(String path);
  void onLimitReached(String path);
  void onMaxReached(String path);
 }

 public interface ItemClickListener {
  void onItemClick(int position);
 }

 public enum CacheLocation {
  DISABLE,
  MEMORY,
  INTERNAL_STORAGE
 }

 public enum LayoutStyle {
  ICON,
  VERTICAL,
  HORIZONTAL,
  GIF,
  CUSTOM_CREATIVE1,
  CUSTOM_CREATIVE2
 }

 public class BaseHolder extends RecyclerView.ViewHolder {
  public BaseHolder(View v) {
   super(v);
  }

  public void bind(int position) {
  }
 }

 /**
  * These colours are static and are read in the NativeAdHolder constructor, so a change affects
  * only ad holders created afterwards, in any adapter.
  */
 public static int titleTextColor = Color.WHITE;
 public static int buttonTextColor = Color.WHITE;
 public static int adTextColor = Color.WHITE;
 public ArrayList<NativeAd> nativeAds;
 /**
  * One image URL per entry of nativeAds, picked by layoutStyle in preloadFirst; it stays null
  * until that call.
  */
 String[] imageUrls;
 DisplayImageOptions imageOptions;

 ItemClickListener itemClickListener;
 PhotoSelectionListener selectionListener;

 private List<Photo> photos = new ArrayList<Photo>();
 /**
  * selectedPaths and selectedIndices grow and shrink together; the indices are adapter positions,
  * not indexes into photos.
  */
 private ArrayList<String> selectedPaths = new ArrayList<String>();
 private ArrayList<Integer> selectedIndices = new ArrayList<Integer>();

 private Activity activity;
 /**
  * Number of photo rows between ads; one block is columns × adInterval photos.
  */
 int adInterval;

 public boolean showNativeAds = false;

 public ArrayList<Object> extraItems = new ArrayList<Object>();

 public ArrayList<Integer> itemTypes = new ArrayList<Integer>();

 LayoutInflater inflater;

 FrameLayout.LayoutParams thumbLayoutParams;
 public FrameLayout.LayoutParams nativeAdLayoutParams;

 private int itemSize;
 private int columns;

 public int maxSelection;
 public float aspectRatio = 1;

 /**
  * Adapter position of the latest selection, or -1 for none; single pick mode uses it to redraw
  * the item it unchecks.
  */
 private int lastSelectedIndex = -1;

 private int pickMode;

 public LayoutStyle layoutStyle = LayoutStyle.HORIZONTAL;

 CacheLocation cacheMode = CacheLocation.INTERNAL_STORAGE;

 private Toolbar toolbar;

 @Override
 public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
  return createHolder(parent, viewType);
 }

 @Override
 public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
  bindHolder((BaseHolder) holder, position);
 }

 public PhotoAdapter(Activity activity, int columns, int maxSelection, int pickMode, Toolbar toolbar, int adInterval) {
  this.activity = activity;
  this.inflater = (LayoutInflater) activity.getApplicationContext()
    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  this.columns = columns;
  this.adInterval = adInterval;
  // For example, a 1080 px wide screen with 4 columns gives square 270 px thumbnails.
  this.itemSize = activity.getResources().getDisplayMetrics().widthPixels / columns;
  this.maxSelection = maxSelection;
  this.pickMode = pickMode;
  this.toolbar = toolbar;
  this.thumbLayoutParams =
    new FrameLayout.LayoutParams(itemSize, itemSize);
  this.nativeAdLayoutParams =
    new FrameLayout.LayoutParams(itemSize * columns, (int) (itemSize * columns * 0.66f));

  itemTypes = new ArrayList<Integer>();

  // Both lists are still empty here, so itemTypes starts empty and getItemCount is 0.
  rebuildItems();
 }

 public void rebuildItems() {
  itemTypes.clear();

  if (extraItems.size() > 0) {
   for (int i = 0; i < extraItems.size(); i++) {
    itemTypes.add(-1);
   }
  }

  if (showNativeAds) {
   // The count is photos plus one ad per full block plus extra items: with a block of 6 and 12
   // photos, 14 entries are produced, with ads at 6 and 13.
   for (int i = extraItems.size(); i < photos.size() + (photos.size() / (columns * adInterval)) + extraItems.size(); i++) {
    // Position 0 is always a photo, whatever isAdPosition would say.
    if (i == 0) {
     itemTypes.add(0);
    } else if (isAdPosition(i, columns * adInterval)) {
     itemTypes.add(1);
    } else {
     itemTypes.add(0);
    }
   }
  } else {
   for (int i = 0; i < photos.size(); i++) {
    itemTypes.add(0);
   }
  }
 }

 /**
  * An ad closes every run of photosBetween + 1 positions: with 6, the test holds at 6, 13, 20 and
  * so on.
  */
 private boolean isAdPosition(int i, int photosBetween) {
  return (i + 1) % (photosBetween + 1) == 0;
 }

 public void setPhotos(List<Photo> photos) {
  this.photos.clear();
  this.photos.addAll(photos);

  rebuildItems();

  notifyDataSetChanged();
 }


 /**
  * Returns the adapter position of the selected photo, or -1 when no photo has that path, in which
  * case nothing changes and no listener is called.
  */
 public int selectPhoto(String path) {
  int index = -1;

  int photoIndex = indexOfPhoto(path);

  if (photoIndex != -1) {
   index = toAdapterPosition(photoIndex);

   selectedPaths.add(path);
   selectedIndices.add(index);

   lastSelectedIndex = index;

   notifyItemChanged(index);

   if (selectionListener != null) {
    if (pickMode == PickSettings.SINGLE_PICK_MODE)
     selectionListener.onSingleSelected(path);
    else
     selectionListener.onPhotoSelected(path);
   }
  }

  return index;
 }

 public void clearPhotos() {
  photos.clear();

  rebuildItems();

  notifyDataSetChanged();
 }

 /**
  * Both selection lists are emptied and the whole grid is redrawn so that every check mark clears.
  */
 public void clearSelection() {
  if (selectedPaths != null) {
   selectedPaths.clear();

   lastSelectedIndex = -1;

   if (selectedIndices != null) {
    selectedIndices.clear();

    lastSelectedIndex = -1;

    notifyDataSetChanged();
   }

   notifyDataSetChanged();
  }
 }

 /**
  * The title shows the count against the limit, for example "2/5".
  */
 public void updateTitle(int selectedCount) {
  if (toolbar != null)
   toolbar.setTitle(selectedCount + "/" + maxSelection);
 }

 /**
  * This is the inverse of toRealPosition when there are no extra items. With a block of 6, photo 7
  * maps to 7/6 + 7 = 8, skipping the ad at 6. Without ads, photos follow the extra items.
  */
 public int toAdapterPosition(int photoIndex) {
  return showNativeAds ? photoIndex / (columns * adInterval) + photoIndex + extraItems.size() : photoIndex + extraItems.size();
 }

 /**
  * An unknown view type falls back to a photo holder.
  */
 public BaseHolder createHolder(ViewGroup parent, int type) {
  switch (type) {
   case -1:
    View customItemView = inflater.inflate(R.layout.item_custom_item, parent, false);

    return new CustomItemHolder(customItemView);
   case 0:
    return new PhotoHolder(new ThumbnailView(activity));
   case 1:
    View adView = inflater.inflate(R.layout.item_native_gallery, parent, false);

    return new NativeAdHolder(adView);
  }

  return new PhotoHolder(new ThumbnailView(activity));
 }

 public int getItemViewType(int position) {
  return itemTypes.get(position);
 }

 public void bindHolder(BaseHolder holder, int position) {
  holder.bind(position);
 }

 public int getItemCount() {
  return itemTypes.size();
 }

 public ArrayList<String> getSelectedPaths() {
  return this.selectedPaths;
 }

 /**
  * Returns null for any index at or past the end, for example positions that toRealPosition maps
  * beyond the photos.
  */
 public Photo getPhoto(int index) {
  if (index < photos.size()) {
   return photos.get(index);
  }

  return null;
 }

 /**
  * Returns the index of the first photo whose path matches, or -1.
  */
 public int indexOfPhoto(String path) {
  for (Photo p : photos) {
   if (p.getPath().equals(path)) {
    return photos.indexOf(p);
   }
  }

  return -1;
 }

 public void setItemClickListener(ItemClickListener listener) {
  this.itemClickListener = listener;
 }

 public void setSelectionListener(PhotoSelectionListener selectionListener) {
  this.selectionListener = selectionListener;
 }

 /**
  * Picks an image URL for each ad by layoutStyle, then starts loading the first ad's image before
  * any ad item is bound.
  */
 public void preloadFirst() {
  imageOptions =
    new DisplayImageOptions.Builder()
      .bitmapConfig(Bitmap.Config.RGB_565)
      .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
      .cacheOnDisk(cacheMode == CacheLocation.INTERNAL_STORAGE)
      .cacheInMemory(cacheMode == CacheLocation.MEMORY).build();

  if (nativeAds != null && nativeAds.size() > 0) {
   imageUrls = new String[nativeAds.size()];

   for (int i = 0; i < nativeAds.size(); i++) {
    switch (layoutStyle) {
     case HORIZONTAL:
      imageUrls[i] = nativeAds.get(i).getHorizontalImageUrl();
      break;
     case ICON:
      imageUrls[i] = nativeAds.get(i).getIconUrl();
      break;
     case VERTICAL:
      imageUrls[i] = nativeAds.get(i).getVerticalImageUrl();
      break;
     case CUSTOM_CREATIVE1:
      imageUrls[i] = nativeAds.get(i).getCustomCreative1Url();
      break;
     case CUSTOM_CREATIVE2:
      imageUrls[i] = nativeAds.get(i).getCustomCreative2Url();
      break;
     case GIF:
      imageUrls[i] = nativeAds.get(i).getGifUrl();
      break;
    }
   }

   // The listener ignores every outcome; only the loading itself is wanted.
   ImageLoader.getInstance().loadImage(imageUrls[0], new ImageLoadingListener() {
    @Override
    public void onLoadingStarted(String imageUri, View view) {

    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
   });
  }
 }


 class NativeAdHolder extends BaseHolder {
  ImageView thumb;
  TextView buttonTitle;
  TextView titleView;
  ProgressBar progress;
  TextView adText;
  RelativeLayout mustViewHolder;
  LinearLayout itemRoot;

  LinearLayout mustViewAdTextHolder;

  public NativeAdHolder(View v) {
   super(v);

   thumb = (ImageView) v.findViewById(R.id.imgNativeAd);
   buttonTitle = (TextView) v.findViewById(R.id.txtNativeAdButtonTitle);
   titleView = (TextView) v.findViewById(R.id.txtNativeAdTitle);
   adText = (TextView) v.findViewById(R.id.txtAdText);
   mustViewHolder = (RelativeLayout) v.findViewById(R.id.rlMustViewHolder);
   itemRoot = (LinearLayout) v.findViewById(R.id.llNativeItemRoot);
   progress = (ProgressBar) v.findViewById(R.id.pgLoading);
   mustViewAdTextHolder = (LinearLayout) v.findViewById(R.id.llMustViewAdTextHolder);

   buttonTitle.setTextColor(buttonTextColor);
   titleView.setTextColor(titleTextColor);
   adText.setTextColor(adTextColor);

   v.setLayoutParams(nativeAdLayoutParams);
  }

  @Override
  public void bind(final int position) {
   if (nativeAds == null || nativeAds.size() == 0) {
    return;
   }

   // Each ad item shows the next ad in turn: with a block of 6 and 2 ads, position 6 gives 1 % 2 =
   // 1 and position 13 gives 2 % 2 = 0.
   int adIndex = (position / (columns * adInterval)) % nativeAds.size();

   // set native ad data
   titleView.setText(nativeAds.get(adIndex).getTitle());
   buttonTitle.setText(nativeAds.get(adIndex).getCallToAction());

    // The ad content stays hidden behind the progress bar until its image finishes loading; a
    // failed load leaves it hidden.
    itemRoot.setVisibility(View.INVISIBLE);
    progress.setVisibility(View.VISIBLE);

    // Setting native ad image
    String url;

    // URLs from preloadFirst are used only when there is one for every ad; otherwise the
    // horizontal image is used.
    if (imageUrls != null && imageUrls.length >= nativeAds.size()) {
     url = imageUrls[adIndex];
    } else {
     url = nativeAds.get(adIndex).getHorizontalImageUrl();
    }

    ImageLoader.getInstance().displayImage(url, thumb, new ImageLoadingListener() {
     @Override
     public void onLoadingStarted(String imageUri, View view) {
      progress.setVisibility(View.VISIBLE);
     }

     @Override
     public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

     }

     @Override
     public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
      if (progress != null && itemRoot != null) {
       progress.setVisibility(View.INVISIBLE);
       itemRoot.setVisibility(View.VISIBLE);
      }
     }

     @Override
     public void onLoadingCancelled(String imageUri, View view) {

     }
    });

   // The ad is attached to the item root on every bind, so a recycled holder takes on the ad of
   // its new position.
   nativeAds.get(adIndex).registerView(activity, itemRoot);

   View view = nativeAds.get(adIndex).getChoicesView(activity);

   // The choices view of the previous bind is removed first, so a recycled holder never shows two
   // of them.
   if (mustViewHolder != null && mustViewHolder.getChildCount() > 0) {
    mustViewHolder.removeAllViews();
   }

   // The ad label is shown only when the ad supplies a choices view.
   adText.setVisibility(View.GONE);

   if (view != null) {
    mustViewHolder.addView(view);

    adText.setVisibility(View.VISIBLE);
   }
  }
 }

 class PhotoHolder extends BaseHolder {
  public ThumbnailView photoView;

  public PhotoHolder(View v) {
   super(v);

   photoView = (ThumbnailView) v;
  }

  public int toRealPosition(int position) {
   // Subtracts the ad rows and extra items before this position. With a block of 6, position 8
   // gives 8 - 8/7 = 7.
   return showNativeAds ? position - (position / ((columns * adInterval) + 1)) - extraItems.size() : position - extraItems.size();
  }

  @Override
  public void bind(final int position) {
   int realPosition = toRealPosition(position);

   final Photo photo = getPhoto(realPosition);

   if (showNativeAds) {
    Log.i("TagProvera", "prikazan, position je : " + position + " , real position je :" + realPosition);
   }

   // Positions with no photo behind them keep whatever the holder showed before.
   if (photo == null) {
    return;
   }

   photoView.setLayoutParams(thumbLayoutParams);
   photoView.setPhoto(photo.getPath(), pickMode);

   // The check mark is set again on each bind, because recycled views keep the state of their
   // previous photo.
   if (selectedPaths.contains(photo.getPath())) {
    photoView.setChecked(true);
   } else {
    photoView.setChecked(false);
   }

   final String path = photo.getPath();

   photoView.setOnClickListener(new View.OnClickListener() {
    @Override
    public void onClick(View v) {
     // In single pick mode, clicking the selected photo deselects it and clicking another photo
     // replaces the selection; onSingleSelected is called in both cases.
     if (pickMode == PickSettings.SINGLE_PICK_MODE) {
      String lastClicked = "";

      if (selectedPaths.size() > 0) {
       lastClicked = selectedPaths.get(selectedPaths.size() - 1);
      }

      selectedPaths.clear();
      selectedIndices.clear();

      // Redraws the previously selected item so that it loses its check mark.
      if (lastSelectedIndex != -1) {
       notifyItemChanged(lastSelectedIndex);
      }

      if (!lastClicked.equals(path)) {
       selectedPaths.add(path);
       selectedIndices.add(position);

       photoView.setChecked(true);

       lastSelectedIndex = position;
      } else {
       photoView.setChecked(false);
      }

      if (selectionListener != null)
       selectionListener.onSingleSelected(path);
     } else {
      // In multi pick mode, a click toggles the photo; adding is refused once maxSelection photos
      // are selected.
      if (selectedPaths.contains(path)) {
       selectedPaths.remove(path);
       selectedIndices.remove(Integer.valueOf(position));

       photoView.setChecked(false);

       if (selectionListener != null)
        selectionListener.onPhotoDeselected(path);
      } else {
       // At the limit, onLimitReached is called and the method returns, so neither the title nor
       // onPhotoClicked is updated.
       if (selectedPaths.size() == maxSelection) {
        if (selectionListener != null)
         selectionListener.onLimitReached(path);

        return;
       }

       selectedPaths.add(path);
       selectedIndices.add(position);

       photoView.setChecked(true);

       if (selectionListener != null)
        selectionListener.onPhotoSelected(path);

       // onMaxReached fires on the click that reaches the limit, right after onPhotoSelected.
       if (selectedPaths.size() == maxSelection)
        if (selectionListener != null)
         selectionListener.onMaxReached(path);
      }

      updateTitle(selectedPaths.size());
     }

     // Called after every click except one refused at the limit.
     if (selectionListener != null)
      selectionListener.onPhotoClicked(path);
    }
   });
  }
 }


 class CustomItemHolder extends BaseHolder {
  ImageView thumbnail;

  public CustomItemHolder(View itemView) {
   super(itemView);

   thumbnail = (ImageView) itemView.findViewById(R.id.photo_thumbview);

   itemView.setLayoutParams(PhotoAdapter.this.thumbLayoutParams);
  }

  @Override
  public void bind(int position) {
   // Extra items fill the first positions, so the adapter position is also their index in
   // extraItems.
   if (extraItems.size() > position) {
    if (extraItems.get(position) != null) {
     if (extraItems.get(position) instanceof String) {
      // A String is loaded as a file URI, an Integer is passed to Glide as is, and a Bitmap is
      // shown directly; entries of other types leave the image unchanged.
      Uri uri = UriUtils.toUri((String) extraItems.get(position), "file");

      Glide.with(activity)
        .load(uri)
        .placeholder(ThumbnailView.PLACEHOLDER)
        .thumbnail(0.3f)
        .error(ThumbnailView.PLACEHOLDER)
        .into(thumbnail);
     } else if (extraItems.get(position) instanceof Integer) {
      Glide.with(activity)
        .load((Integer) extraItems.get(position))
        .placeholder(ThumbnailView.PLACEHOLDER)
        .thumbnail(0.3f)
        .error(ThumbnailView.PLACEHOLDER)
        .into(thumbnail);
     } else if (extraItems.get(position) instanceof Bitmap) {
      Bitmap bitmap = (Bitmap) extraItems.get(position);

      thumbnail.setImageBitmap(bitmap);
     }
    }

    // The position is stored as the tag so that the click handler reports the index bound most
    // recently.
    this.itemView.setTag(position);

    this.itemView.setOnClickListener(new View.OnClickListener() {
     @Override
     public void onClick(View v) {
      int position = (Integer) v.getTag();

      if (itemClickListener != null) {
       itemClickListener.onItemClick(position);
      }
     }
    });
   }
  }
 }
}
