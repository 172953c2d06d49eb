/*
 * Shows one picture in a collection widget and moves to the next picture on each data refresh,
 * optionally passing it through an image filter. onGetViewFactory gives each request its own
 * PictureFactory. In that factory, onDataSetChanged reloads the picture paths from PrefsStore and
 * picks the next position, getItemId loads and filters the bitmap for that position, and getViewAt
 * puts the bitmap into a cached RemoteViews. lastPosition and lastBitmapPosition link these steps:
 * setting either to -1 forces the next step to redo its work.
 */
package com.mibemex.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.mibemex.slideshow.AlbumPictures;
import com.mibemex.slideshow.BitmapLoader;
import com.mibemex.slideshow.ImageFilters;
import com.mibemex.slideshow.PrefsStore;

import java.util.ArrayList;

public class WidgetService extends RemoteViewsService {
	private static final String TAG = WidgetService.class.getSimpleName();
	/**
	 * These arrays belong to the service, so every factory shares them, and each factory
	 * constructor fills them again; their length of 2 is what getCount and getViewTypeCount
	 * report.
	 */
	int[] layoutIds;
	int[] fullscreenLayoutIds;

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		Log.d(TAG, "onGetViewFactory()");

		return new PictureFactory(intent);
	}

	private class PictureFactory implements RemoteViewsFactory {
		Bitmap bitmap;
		private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
		int position;
		boolean firstLoad;
		public ArrayList<String> pictures;
		int lastPosition;
		int lastBitmapPosition;
		RemoteViews views;
		/**
		 * Counter behind the cycling in onDataSetChanged; it is reset to 0 whenever it reaches a
		 * multiple of the list size.
		 */
		int cycleIndex;
		/**
		 * Read from the "filterid" pref; applyFilter maps the values 1 to 17 to a filter, and any
		 * other value leaves the picture unfiltered.
		 */
		int filterId;

		public PictureFactory(Intent intent) {
			appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			cycleIndex = 0;
			pictures = PrefsStore.getInstance(getApplicationContext()).getStringList("selectedpicture");
			layoutIds = new int[2];
			fullscreenLayoutIds = new int[2];

			for (int i = 0; i < 2; i++) {
				layoutIds[i] = R.layout.image_layout;

				fullscreenLayoutIds[i] = R.layout.image_fullscreen_layout;
			}
		}

		public void onCreate() {
			Log.i(TAG, "onCreate()");
			// -1 matches no position, so the first getViewAt builds its views.
			lastPosition = -1;
			lastBitmapPosition = -1;
			filterId = 0;
			firstLoad = true;
		}

		public void onDataSetChanged() {
loadPictures();

if (pictures.size() > 0){
 // Every data change reloads the bitmap, so a new picture or filter shows even at an unchanged
 // position.
 lastBitmapPosition = -1;
 if (position == -1)
  position = 0;

 // With 3 pictures, successive refreshes give positions 0, 1, 2 and then 0 again, because
 // cycleIndex returns to 0 once it reaches 3.
 position = cycleIndex++ % pictures.size();

 if (cycleIndex % pictures.size() == 0)
  cycleIndex = 0;
}else{
 // -1 means there is no picture, so applyFilter releases the old bitmap and loads none.
 position = -1;
}
		}

		public void onDestroy() {
			Log.i(TAG, "onDestroy()");
		}

		public int getCount() {
			Log.i(TAG, "getCount() " + layoutIds.length);

			return layoutIds.length;
		}

		/**
		 * The parameter hides the field of the same name, so the layout is picked by the requested
		 * index while the bitmap follows the field set in onDataSetChanged.
		 */
		public RemoteViews getViewAt(int position) {
			// Views are rebuilt when the requested position or the bitmap changes; otherwise the
			// cached views are returned as they are.
			if (lastPosition != position) {
				// The default is true, so the fullscreen layout is used unless the pref has been
				// stored as false.
				if (PrefsStore.getInstance(getApplicationContext()).getBoolean("pictureFullScr", true)){
				 views = new RemoteViews(getPackageName(),
						fullscreenLayoutIds[position]);
				}else {
				 views = new RemoteViews(getPackageName(),
						layoutIds[position]);
			}

				 views.setImageViewBitmap(R.id.imageAnimationFirst, bitmap); 

				lastPosition = position;
			}

			return views;
		}

		public RemoteViews getLoadingView() {
			return (null);
		}

		public int getViewTypeCount() {
			Log.i(TAG, "getViewTypeCount()" + layoutIds.length);
			return layoutIds.length;
		}

		/**
		 * The bitmap is loaded and filtered here rather than in getViewAt; applyFilter resets
		 * lastPosition so that the next getViewAt shows the new bitmap.
		 */
		public long getItemId(int position) {
			loadFilter(getApplicationContext());
			  applyFilter();

			return (position);
		}

		public boolean hasStableIds() {
			Log.i(TAG, "hasStableIds()");
			return (true);
		}

		
  /**
   * When "picoralbum" is true or unset, the stored picture list replaces the list; otherwise the
   * list is filled with the pictures of an album.
   */
  public void loadPictures(){
if (pictures == null)
 pictures = new ArrayList<>();
            
 pictures.clear();
   
   if (PrefsStore.getInstance(getApplicationContext()).getBoolean("picoralbum", true)) {
    pictures = PrefsStore.getInstance(getApplicationContext()).getStringList("selectedpicture");
   } else {
    ArrayList<String> roots = PrefsStore.getInstance(getApplicationContext()).getStringList("selectedalbums");
    
    // only the first selected album is used
    if (roots.size() > 0) pictures.addAll(AlbumPictures.getPictures(getApplicationContext(), roots.get(0)));
   }
  
  }
  
  public void loadFilter(Context context){
  filterId = PrefsStore.getInstance(context).getInt("filterid", 0);
  }
  
  public void applyFilter(){
  // Reloads after each data change or position change, so a new filterid takes effect then.
  if (lastBitmapPosition != position){
   // The cached views hold the bitmap recycled below, so the next getViewAt builds them again.
   lastPosition = -1;

if (bitmap != null){
 bitmap.recycle();
 bitmap = null;
}

  if (position != -1){

  
  // Out of range, bitmap stays null and lastBitmapPosition keeps its old value, so the next call
  // tries to load again.
  if (pictures.size() > position){
// The bitmap is loaded at 250 by 250 before any filter runs.
bitmap = BitmapLoader.loadBitmap(pictures.get(position), 250, 250);
 
 lastBitmapPosition = position;
}

 

 if (bitmap != null) {
                  
       // Each filter returns a bitmap that replaces the loaded one.
       if (filterId > 0){
        switch (filterId){
         case 1:
          bitmap = ImageFilters.applyGrayscale(bitmap);
          break;
         case 2:
          bitmap = ImageFilters.applySepia(bitmap);
          break;
         case 3:
          bitmap = ImageFilters.applyInvert(bitmap);
          break;
         case 4:
          bitmap = ImageFilters.applyColorScale(bitmap, 0.5, 0.5, 0.5);
          break;
         case 5:
          bitmap = ImageFilters.applyGamma(bitmap, 0.6, 0.6, 0.6);
          break;
         case 6:
          bitmap = ImageFilters.applyPosterize(bitmap, 5);
          break;
         case 7:
          bitmap = ImageFilters.applyShading(bitmap, Color.parseColor(getString(R.string.shading_filter_1)));
          break;
         case 8:
          bitmap = ImageFilters.applyShading(bitmap, Color.parseColor(getString(R.string.shading_filter_2)));
          break;
         case 9:
          bitmap = ImageFilters.applyShading(bitmap, Color.parseColor(getString(R.string.shading_filter_3)));
          break;
         case 10:
          bitmap = ImageFilters.applyShading(bitmap, Color.parseColor(getString(R.string.shading_filter_4)));
          break;
         case 11:
          bitmap = ImageFilters.applyShading(bitmap, Color.parseColor(getString(R.string.shading_filter_5)));
          break;
         case 12:
          bitmap = ImageFilters.applyModeFilter(bitmap, 2, 0.5f);
          break;
         case 13:
          bitmap = ImageFilters.applyBrightness(bitmap, 50);
          break;
         case 14:
          bitmap = ImageFilters.applyModeFilter(bitmap, 3, 6.7f);
          break;
         case 15:
          bitmap = ImageFilters.applyColorBalance(bitmap, 1, 100.0, 80.0, 200.0);
          break;
         case 16:
          bitmap = ImageFilters.applyEngrave(bitmap);
          break;
         case 17:
          bitmap = ImageFilters.applyEmboss(bitmap);
          break;
        }
       }
     }
    }
   }
   }
   
	  };
}
