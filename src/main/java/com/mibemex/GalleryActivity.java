/*
 * Shows a photo grid for choosing pictures and keeps the chosen paths in PrefsStore under
 * "selectedpicture". onCreate binds the views, wires the clear-all and next controls, paints
 * backgrounds and configures the grid. The saved selection is put back into the grid on the first
 * window focus change. Clicks on photos and on clear-all refresh the counter and the clear button.
 * Next saves the selection, broadcasts and finishes. CmsManager callbacks place a banner, native
 * ads in the grid and a stickeez view.
 */
package com.mibemex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.ads.NativeAd;
import com.mibemex.slideshow.FontHelper;
import com.mibemex.slideshow.PrefsStore;
import com.mibemex.customComponents.AutoResizeTextView;

import java.util.ArrayList;

import me.crosswall.photo.pick.PickSettings;
import me.crosswall.photo.pick.adapter.PhotoAdapter;
import me.crosswall.photo.pick.views.CustomPickPhotoView;

/**
 * The activity is the click listener, the CmsManager listener, the grid's selection listener and
 * its progress setter, so one object receives all these callbacks.
 */
public class GalleryActivity extends AppCompatActivity implements View.OnClickListener, CmsManager.CmsListener, PhotoAdapter.PhotoSelectionListener, CustomPickPhotoView.ProgressSetter {

    /**
     * Holds the last native ad list fetched for the cms_native placement; the grid is given a copy
     * of it.
     */
    public ArrayList<NativeAd> nativeAds;
    /**
     * Starts true so that the saved selection is restored on the first window focus change only.
     */
    boolean restorePending = true;
    boolean initialized = false;
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private RelativeLayout adContainer;
    private RelativeLayout headerLayout;
    private AutoResizeTextView infoText;
    private CustomPickPhotoView gridGallery;
    private LinearLayout bottomContainer;
    private Button nextButton;
    private Handler handler;
    private View stickyView;
    private RelativeLayout clearAllContainer;
    private LinearLayout clearAndCountContainer;
    private TextView counterText;

    /**
     * setupViews runs after bindViews and uses views that bindViews has looked up, such as
     * headerLayout, so the calls must stay in this order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);

        bindViews();
        setupViews();
        applyBackgrounds();

        if (gridGallery != null) {
            gridGallery.setProgressSetter(this);
        }

        int pictureDrawable = getResources().getIdentifier("no_picture",
                "drawable", getPackageName());
        int selectedPictureDrawable = getResources().getIdentifier(
                "picture_thumb_selected", "drawable", getPackageName());

        int color = getResources().getColor(R.color.nativeADTitleTextColorGallery);
        int color2 = getResources().getColor(R.color.nativeADBottomTextColorGallery);
        // PhotoAdapter's text colours are static fields, so setting them here affects every
        // adapter instance.
        gridGallery.configure(0, 4, PickSettings.PICK_MODE, Integer.MAX_VALUE,
                true, -1, -1, 0, 3, color, -1);

        PhotoAdapter.buttonTextColor = color;
        PhotoAdapter.titleTextColor = color2;
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The flag is cleared before the loop, so any later focus change returns here at once.
        if (!restorePending) {
            return;
        }

        restorePending = false;

        // Each stored path is passed to the grid's selectImage one by one; a null or empty list
        // restores nothing.
        ArrayList<String> imageFile = PrefsStore.getInstance(this).getStringList("selectedpicture");
        if (imageFile != null && imageFile.size() > 0) {
            int size = imageFile.size();
            for (int i = 0; i < size; i++) {
                String path = imageFile.get(i);
                gridGallery.selectImage(path);
            }
        }
    }

    /**
     * Drawables are looked up by name at run time; a name with no match gives id 0.
     */
    public void applyBackgrounds() {
        findViewById(R.id.rootlayout).setBackgroundResource(getResources()
                .getIdentifier("background", "drawable", getPackageName()));
        findViewById(R.id.nextB).setBackgroundResource(getResources()
                .getIdentifier("my_background_selector", "drawable", getPackageName()));
    }

    @Override
    public void onCmsReady(boolean ready) {

    }

    @Override
    public void onAdLoaded(String name) {

    }

    @Override
    public void onAdFailed(String name) {

    }

    /**
     * Only the placement named by cms_native is used; callbacks for other names are ignored.
     */
    @Override
    public void onNativeAdsLoaded(String name) {
        if (name.equalsIgnoreCase(getString(R.string.cms_native))) {
            nativeAds = CmsManager.getNativeAds(this, name);
            if (nativeAds != null && nativeAds.size() > 0) {
                // ArrayList.clone is a shallow copy, so the grid and nativeAds hold separate lists
                // that share the same ad objects.
                gridGallery.setNativeAds((ArrayList<NativeAd>) nativeAds.clone());
            }
        }
    }

    @Override
    public void onBannerLoaded(String name) {
        // The banner is fetched for cms_banner whatever placement the callback names.
        ViewGroup adView = CmsManager.getBanner(this, getString(R.string.cms_banner));
        if (adView != null) {
            // Old views are removed first, so repeated banner callbacks leave one banner in the
            // container.
            adContainer.removeAllViews();
            adContainer.addView(adView);
            adContainer.requestFocus();
            adContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBannerFailed(String name) {
        // On failure the container is hidden instead of keeping an empty slot.
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStickeezReady(String name) {
        // Any exception from loading stickeez is caught and dropped, so the sticky area stays as
        // it was.
        try {
            CmsManager.loadStickeez(this, getString(R.string.cms_stickeez));
        } catch (Exception e) {
        }
    }

    @Override
    public void onStickeezLoaded(String name) {
        // If the layout has no stickyR view, or CmsManager returns no view, nothing is changed.
        RelativeLayout stickyR = (RelativeLayout) findViewById(R.id.stickyR);
        if (stickyR != null) {
            ViewGroup stickeezView = CmsManager.getStickeezView(this, getString(R.string.cms_stickeez));
            if (stickeezView != null) {
                stickyR.removeAllViews();

                stickyR.addView(stickeezView);
            }
        }
    }


    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onLoadFinished() {

    }

    /**
     * The counter shows the grid's current selection size. For example, two selected photos plus
     * this click selecting a third show "3", and the clear button takes the enabled background.
     */
    @Override
    public void onPhotoClicked(String path) {
        // keď je vybratá 1 foto.... podľa toho sa nastaví text
        counterText.setText(String.valueOf(gridGallery.getSelectedImages().size()));

        updateClearButton();

    }

    @Override
    public void onPhotoSelected(String path) {

    }

    @Override
    public void onPhotoDeselected(String path) {


    }

    /**
     * Sets initialized to true on the first single selection; later calls leave it true.
     */
    @Override
    public void onSingleSelected(String path) {

        if (!initialized) {
            initialized = true;
        }

    }

    @Override
    public void onLimitReached(String path) {
    }

    @Override
    public void onMaxReached(String path) {

    }


    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * Pause and resume are passed on to CmsManager; onResume registers this activity as the
     * listener for the callbacks above.
     */
    @Override
    protected void onPause() {
        super.onPause();

        CmsManager.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        CmsManager.onResume(this, this);
    }

    private void bindViews() {

        rootLayout = (RelativeLayout) findViewById(R.id.root);
        contentLayout = (LinearLayout) findViewById(R.id.rootlayout);
        adContainer = (RelativeLayout) findViewById(R.id.adView);
        headerLayout = (RelativeLayout) findViewById(R.id.headerR);
        infoText = (AutoResizeTextView) findViewById(R.id.infoT);
        gridGallery = (CustomPickPhotoView) findViewById(R.id.gridGallery);
        clearAndCountContainer = (LinearLayout) findViewById(R.id.clearAndCountContainer);
        clearAllContainer = (RelativeLayout) findViewById(R.id.clearAllContainer);
        counterText = (TextView) findViewById(R.id.counter);
        bottomContainer = (LinearLayout) findViewById(R.id.llBottomContainer);
        nextButton = (Button) findViewById(R.id.nextB);
        stickyView = findViewById(R.id.stickyR);

        // setupViews later sets another click listener on this button, and a View keeps one
        // OnClickListener, so that listener replaces this one.
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == nextButton) {

        }
    }

    /**
     * The clear-all listener empties the grid, then updates the counter and the button from the
     * grid's new size, which is 0.
     */
    private void setupViews() {
        int headerDrawable = getResources().getIdentifier("header_with_font", "drawable", getPackageName());
        headerLayout.setBackgroundResource(headerDrawable);

        clearAndCountContainer = (LinearLayout) findViewById(R.id.clearAndCountContainer);
        clearAllContainer = (RelativeLayout) findViewById(R.id.clearAllContainer);
        clearAllContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridGallery.clearSelection();

                counterText.setText(String.valueOf(gridGallery.getSelectedImages().size()));
                updateClearButton();
            }
        });

        counterText = (TextView) findViewById(R.id.counter);
        handler = new Handler();
        adContainer = (RelativeLayout) findViewById(R.id.adView);

        clearAndCountContainer.setVisibility(View.VISIBLE);
        // The counter starts from the saved list rather than from the grid, because the grid's
        // selection is only restored on the first focus change.
        int savedCount = PrefsStore.getInstance(this).getStringList("selectedpicture").size();
        counterText.setText(String.valueOf(savedCount));

        // With a saved list of three paths the counter reads "3" and clear-all gets the enabled
        // background; with none it reads "0" and gets "disabled".
        updateClearButtonForCount(savedCount);

        // bottom label
        findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
        nextButton = (Button) findViewById(R.id.nextB);
        nextButton.setTypeface(FontHelper.getInstance(this).getTypeface());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With at least one photo chosen, "picoralbum" is set and the paths are written
                // before the result and the broadcast, so the stored list is already current when
                // they go out.
                if (gridGallery.getSelectedImages().size() > 0) {
                    PrefsStore.getInstance(getApplicationContext()).putBoolean("picoralbum", true);
                    ArrayList<String> selectedImagePaths = gridGallery.getSelectedImages();
                    PrefsStore.getInstance(GalleryActivity.this).putStringList("selectedpicture", selectedImagePaths);
                    Intent i = new Intent();
                    setResult(RESULT_OK, i);
                    // The broadcast's action string is
                    // FrameWidgetProvider.UpdateService.packageName.
                    sendBroadcast(new Intent(FrameWidgetProvider.UpdateService.packageName));
                    finish();
                } else if (gridGallery.getSelectedImages().size() <= 0) {
                    Toast.makeText(GalleryActivity.this, getString(R.string.min_photo_alert), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reads the live selection from the grid; the method below takes a count, for use before the
     * grid holds any restored selection.
     */
    public void updateClearButton() {
        if (gridGallery.getSelectedImages().size() > 0) {
            clearAllContainer.setBackgroundResource(getResources()
                    .getIdentifier("my_background_selector", "drawable", getPackageName()));
        } else {
            clearAllContainer.setBackgroundResource(getResources()
                    .getIdentifier("disabled", "drawable", getPackageName()));
        }
    }

    public void updateClearButtonForCount(int count) {
        if (count > 0) {
            clearAllContainer.setBackgroundResource(getResources()
                    .getIdentifier("my_background_selector", "drawable", getPackageName()));
        } else {
            clearAllContainer.setBackgroundResource(getResources()
                    .getIdentifier("disabled", "drawable", getPackageName()));
        }
    }
}
