/*
 * The host must call configure first. configure writes the colours into PhotoAdapter's static
 * fields, builds the adapter and a grid layout, then queries MediaStore for image paths on the
 * calling thread. Until it runs, adapter is null, so the other public methods need it to have been
 * called.
 */
package me.crosswall.photo.pick.views;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.kovacnicaCmsLibrary.ads.NativeAd;

import java.util.ArrayList;

import me.crosswall.photo.pick.adapter.PhotoAdapter;
import me.crosswall.photo.pick.model.Photo;

/**
 * The grid of the device's photos, newest first, shown through PhotoAdapter. A host activity
 * that is a PhotoAdapter.PhotoSelectionListener hears of every selection.
 */
public class CustomPickPhotoView extends RecyclerView {

    /**
     * showProgress runs just before the photo query and hideProgress after the adapter has the
     * photos, both synchronously.
     */
    public interface ProgressSetter {
        void showProgress();

        void hideProgress();
    }

    private ProgressSetter progressSetter;
    private PhotoAdapter adapter;
    /**
     * setNativeAds turns ads on only when this is true and the list it gets is non-empty.
     */
    private boolean nativeAdsAllowed;

    public CustomPickPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressSetter(ProgressSetter progressSetter) {
        this.progressSetter = progressSetter;
    }

    /**
     * Builds the grid and fills it with the device's photos. The grid shows images only and has no
     * toolbar, so mediaType and toolbarColor are not read; titleTextColor, buttonTextColor and
     * adTextColor colour the ad rows, which come every adInterval rows once ads are set.
     */
    public void configure(int mediaType, int columns, int pickMode, int maxSelection, boolean showNativeAds,
                          int titleTextColor, int buttonTextColor, int layoutStyle, int adInterval,
                          int adTextColor, int toolbarColor) {
        nativeAdsAllowed = showNativeAds;
        // These are static, so they apply to every PhotoAdapter, not just this grid's.
        PhotoAdapter.titleTextColor = titleTextColor;
        PhotoAdapter.buttonTextColor = buttonTextColor;
        PhotoAdapter.adTextColor = adTextColor;
        // The cast means the view must live in an Activity, or a ClassCastException is thrown.
        adapter = new PhotoAdapter((Activity) getContext(), columns, maxSelection, pickMode, null, adInterval);
        // layoutStyle is used as an ordinal, so a value outside the enum's range throws.
        adapter.layoutStyle = PhotoAdapter.LayoutStyle.values()[layoutStyle];
        if (getContext() instanceof PhotoAdapter.PhotoSelectionListener) {
            adapter.setSelectionListener((PhotoAdapter.PhotoSelectionListener) getContext());
        }
        final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columns);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 1 span the whole row, e.g. all 4 cells with 4 columns; every
                // other item takes one cell.
                return adapter.getItemViewType(position) == 1 ? layoutManager.getSpanCount() : 1;
            }
        });
        setLayoutManager(layoutManager);
        setAdapter(adapter);
        loadPhotos();
    }

    private void loadPhotos() {
        if (progressSetter != null) {
            progressSetter.showProgress();
        }
        ArrayList<Photo> photos = new ArrayList<Photo>();
        Cursor cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media._ID + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                photos.add(new Photo(cursor.getString(0)));
            }
            cursor.close();
        }
        adapter.setPhotos(photos);
        if (progressSetter != null) {
            progressSetter.hideProgress();
        }
    }

    public void selectImage(String path) {
        adapter.selectPhoto(path);
    }

    public void setNativeAds(ArrayList<NativeAd> nativeAds) {
        adapter.nativeAds = nativeAds;
        // An empty list keeps ads hidden even when they are allowed.
        adapter.showNativeAds = nativeAdsAllowed && nativeAds.size() > 0;
        adapter.preloadFirst();
        // The items are rebuilt and fully redrawn so ad rows appear or vanish at once.
        adapter.rebuildItems();
        adapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        adapter.clearSelection();
    }

    public ArrayList<String> getSelectedImages() {
        return adapter.getSelectedPaths();
    }
}
