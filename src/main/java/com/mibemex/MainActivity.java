/*
 * Runs the settings screen of a photo slideshow. onCreate configures the ad and content manager,
 * measures the screen, seeds default preferences and starts image loading, and the first onResume
 * builds eight rows whose labels are read from PrefsStore. A row either opens an in-package picker
 * activity with request code 102, or opens a full-screen option dialog that is handed a random
 * loaded native ad. The source row first goes through a storage permission check that shares
 * request code 1020 with the permission result and return from system settings. Dialog dismissals
 * and returning activity results refresh the labels, while the CmsActivity callbacks fill the
 * banner, native ad row and sticky view and drive the exit interstitial on back press.
 */
package com.mibemex;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.facebook.ads.AdSettings;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.ads.NativeAd;
import com.kovacnicaCmsLibrary.util.CmsUtils;
import com.mibemex.settings.SettingsLoader;
import com.mibemex.slideshow.AdLoader;
import com.mibemex.slideshow.FontHelper;
import com.mibemex.slideshow.LoadingOverlay;
import com.mibemex.slideshow.PrefsStore;
import com.mibemex.customComponents.AutoResizeTextView;
import com.mibemex.customComponents.EffectDialog;
import com.mibemex.customComponents.IntervalDialog;
import com.mibemex.customComponents.PictureModeDialog;
import com.mibemex.customComponents.SourceDialog;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends CmsActivity {
    /**
     * Native ads from the last onNativeAdsLoaded call, null until then; the dialog and tutorial
     * click handlers check for null and an empty list before picking a random entry with
     * nextInt(size).
     */
    public ArrayList<NativeAd> ads;
    /**
     * Set after the first onResume so the rows are built there only once.
     */
    boolean settingsLoaded = false;
    LayoutInflater inflater;
    ProgressBar progressBar;
    View clickedView;
    /**
     * Value label of the source row: written on that row's click, swapped to the new label on each
     * rebuild, and read by the source dialog's dismiss listener.
     */
    AutoResizeTextView clickedValueText;
    SourceDialog sourceDialog;
    /**
     * Display density scaled up for large screens in onCreate, so it can differ from the system
     * value; it stays 0 until onCreate runs.
     */
    public static float density = 0;
    public static int screenWidth, screenHeight;
    RelativeLayout adContainer;
    RelativeLayout nativeAdView;
    LoadingOverlay loadingView;
    /**
     * Ad chosen for the tutorial screen, written just before TutorialActivity starts.
     */
    public static NativeAd selectedAd;
    /**
     * Set by the first back press that tries the exit interstitial; nothing in this class clears
     * it.
     */
    boolean exitPending = false;
    RelativeLayout tutorialButton;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A long warning toast appears when the fbStartInterEmbed string resource is "0", unless
        // CmsUtils reports warnings as disabled for this context.
        if(getString(R.string.fbStartInterEmbed).equalsIgnoreCase("0") &&
                !CmsUtils.isWarningDisabled(MainActivity.this))
            Toast.makeText(MainActivity.this,Html.fromHtml("" +
                            "<big><b>CMS START INTERSTITIAL WARNING!</b></big>" +
                            "<br />" +
                            "<br /> Niste uneli broj za fbStartInterEmbed koji se nalazi " +
                            "u strings.xml ili dontranslate.xml !!!"),
                    Toast.LENGTH_LONG).show();

        // Configuration runs before super.onCreate, so it is in place when the CmsActivity base
        // class starts; each flag is true when its string resource equals YES, ignoring case.
        CmsManager.configure(getString(R.string.CMSfromServer).equalsIgnoreCase("YES"),getString(R.string.fbStartInterEmbed), getString(R.string.appLovinStartInterEmbed),
                getString(R.string.crossPromotion).equalsIgnoreCase("YES"));

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        setupImageLoader();
        tutorialButton=(RelativeLayout)findViewById(R.id.tutorial);
        tutorialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int adsCount=0;
                if(MainActivity.this.ads!=null)
                    adsCount=MainActivity.this.ads.size();

                Random r = new Random();

                Intent intent = new Intent(MainActivity.this, TutorialActivity.class);
                try{
                    // Any of the loaded ads may be picked. With no ads, selectedAd is set to null.
                    NativeAd randomAd = adsCount>0 ? MainActivity.this.ads.get(r.nextInt(adsCount)) : null;
                    selectedAd = randomAd;
                } catch (Exception e) {
                }
                // The activity starts even if choosing an ad threw, in which case selectedAd keeps
                // its previous value.
                startActivity(intent);
            }
        });
        ((RelativeLayout) findViewById(R.id.headerR)).setBackgroundResource(getResources().getIdentifier("header_with_font", "drawable", getPackageName()));
        adContainer=(RelativeLayout) findViewById(R.id.adViewR);


        progressBar=(ProgressBar)findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        inflater=getLayoutInflater();

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // screen diagonal in inches
        double diag = Math.sqrt(dm.widthPixels * dm.widthPixels + dm.heightPixels * dm.heightPixels) / dm.densityDpi;
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;



        // Defaults are written only when no interval is stored yet, so an earlier user choice
        // survives later launches; 5000 ms goes with the "5 seconds" label.
        if(!PrefsStore.getInstance(getApplicationContext()).contains("changeTimeInterval")){
            PrefsStore.getInstance(getApplicationContext()).putString("changeTimeLabel", "5 seconds");
            PrefsStore.getInstance(getApplicationContext()).putInt("changeTimeInterval", 5000);
        }

        // Diagonals over 9 inches double the density and over 6 inches multiply it by 1.5. A
        // 1600x2560 screen at 320 dpi gives 3018.9 / 320 ≈ 9.4 inches, so 2.0 becomes 4.0, while
        // 1080x1920 at 480 dpi gives 2202.9 / 480 ≈ 4.6 inches and stays unchanged.
        if (diag > 9) {
            density *= 2;
        } else if (diag > 6) {
            density *= 1.5;
        }
		// Registers this device identifier with the Facebook ad SDK as a test device.
		AdSettings.addTestDevice("a302a2748dcefebce1d62e1a840a4bca");

        AutoResizeTextView tutorialT=(AutoResizeTextView)findViewById(R.id.tutorialTextView);
        tutorialT.setTypeface(FontHelper.getInstance(MainActivity.this).getTypeface());

        applyBackgrounds();

        // A failed load is swallowed so it does not stop onCreate.
        SettingsLoader loader = new SettingsLoader(getApplicationContext());
        try {
            loader.load();
        } catch (Exception e) {
        }


        AdLoader.getInstance().init(getApplicationContext(), PrefsStore.getInstance(getApplicationContext()).getPrefs());

        // Built last in onCreate; onCmsReady fades it out and checks for null because loadingView
        // is unset before this line.
        loadingView = new LoadingOverlay((RelativeLayout) findViewById(R.id.loadingContainerR), getResources().getIdentifier("android_v", "drawable", getPackageName()));
    }

    @Override
    public void onCmsReady() {
        if(loadingView!=null)
            loadingView.fadeOut();
    }

    /**
     * Drawables are looked up by name at run time; a name missing from the package yields id 0,
     * and setBackgroundResource(0) clears the background instead of failing.
     */
    public void applyBackgrounds() {
        findViewById(R.id.rootlayout).setBackgroundResource(getResources().getIdentifier("background", "drawable", getPackageName()));
        findViewById(R.id.headerR).setBackgroundResource(getResources().getIdentifier("header_with_font", "drawable", getPackageName()));

    }



    /**
     * Must run before any image is loaded through ImageLoader, which onNativeAdsLoaded uses for the ad
     * icon. RGB_565 stores 2 bytes per pixel and has no alpha.
     */
    private void setupImageLoader() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The weak memory cache lets cached bitmaps be reclaimed under memory pressure, and only
        // one decoded size per image is kept in memory.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).memoryCache(new WeakMemoryCache())
                .denyCacheImageMultipleSizesInMemory().build();
		ImageLoader.getInstance().init(config);
    }

    /**
     * Rebuilds all eight rows from PrefsStore, so it can run again after any change. Index i fixes
     * each row's role: 0 source, 1 background, 2 frame, 3 native ad slot, 4 filter, 5 display
     * mode, 6 animation effect, 7 change interval.
     */
    private void populateSettings()
    {
        progressBar.setVisibility(View.GONE);
        LinearLayout container = (LinearLayout)findViewById(R.id.containerL);
        // Clearing first keeps rebuilds from stacking rows, and it detaches nativeAdView so that
        // view can be added again at index 3 without already having a parent.
        container.removeAllViews();
        for(int i=0;i<8; i++)
        {
            RelativeLayout v = (RelativeLayout)inflater.inflate(R.layout.settings_item,null);
            final ImageView iconImgv=(ImageView)v.findViewById(R.id.optionI);
            final AutoResizeTextView valueTxt=(AutoResizeTextView)v.findViewById(R.id.actionValueT);
            AutoResizeTextView titleTxt = (AutoResizeTextView)v.findViewById(R.id.actionNameT);
            titleTxt.setTypeface(FontHelper.getInstance(MainActivity.this).getTypeface());
            valueTxt.setTypeface(FontHelper.getInstance(MainActivity.this).getTypeface());
            final ImageView fieldImgv=(ImageView)v.findViewById(R.id.whatIsSelected);
            // The preview image shows only when the what_is_select_preview resource is exactly
            // YES, compared case-sensitively.
            boolean showPreview=getString(R.string.what_is_select_preview).equals("YES");
            fieldImgv.setVisibility(showPreview ? View.VISIBLE : View.GONE);
            switch(i)
            {
                case 0:
                    iconImgv.setImageResource(getResources().getIdentifier("icon_photos", "drawable", getPackageName()));
                    titleTxt.setText(getString(R.string.picture_source));
                    // picoralbum defaults to true, which shows the photos label.
                    if(PrefsStore.getInstance(MainActivity.this).getBoolean("picoralbum", true)) {
                        valueTxt.setText(getString(R.string.photos_label_settings));
                    }
                    else {
                        valueTxt.setText(getString(R.string.albums_label_settings));
                    }
                    // A rebuilt row takes over from the row it replaces, so the source dialog's
                    // dismiss updates the row on screen.
                    if (clickedValueText != null)
                        clickedValueText = valueTxt;
                    // The label is recorded before the permission check because the dialog may
                    // open later, from onRequestPermissionsResult or onActivityResult.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            clickedValueText=valueTxt;
                            clickedView=view;
                            checkStoragePermission();
                        }
                    });
                break;
                case 1:
                    iconImgv.setImageResource(getResources().getIdentifier("icon_bg", "drawable", getPackageName()));


                    // Background, frame and filter rows start the same in-package picker action
                    // with a type extra of 0, 1 or 2 and request code 102. onActivityResult
                    // rebuilds every row on return, which is how a new choice reaches the label.
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = new Intent("testerica.ACTION_MULTIPLE_PICK");
                            it.putExtra("type", 0);
                            it.setPackage(getPackageName());
                            startActivityForResult(it, 102);

                        }
                    });

                    titleTxt.setText(getString(R.string.picture_background));
                    // The bgch key holds a color string when bgchorres is true and a drawable
                    // resource id otherwise, so any writer must keep the flag and the stored type
                    // in step; the default #00000000 is fully transparent.
                    if(PrefsStore.getInstance(MainActivity.this).getBoolean("bgchorres", true)) {
                        valueTxt.setText(getString(R.string.custom_color));
                        fieldImgv.setBackgroundColor(Color.parseColor(PrefsStore.getInstance(getApplicationContext()).getString("bgch", "#00000000")));
                    }
                    else{
                        valueTxt.setText(getString(R.string.custom_background));
                        fieldImgv.setImageResource(PrefsStore.getInstance(getApplicationContext()).getInt("bgch", 0));
                    }
                    break;
                case 2:
                    iconImgv.setImageResource(getResources().getIdentifier("icon_frame", "drawable", getPackageName()));
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = new Intent("testerica.ACTION_MULTIPLE_PICK");
                            it.putExtra("type", 1);
                            it.setPackage(getPackageName());
                            startActivityForResult(it, 102);

                        }
                    });
                    titleTxt.setText(getString(R.string.picture_frame));

                    // The frame counts as unset when frameres equals the runtime id of no_frame,
                    // which is also the default when nothing is stored.
                    int selected = PrefsStore.getInstance(MainActivity.this).getInt("frameres", getResources().getIdentifier("no_frame", "drawable", getPackageName()));
                    int none = getResources().getIdentifier("no_frame", "drawable", getPackageName());
                    if(selected==none) {
                        valueTxt.setText(getString(R.string.no_frame));
                    }
                    else{
                        valueTxt.setText(getString(R.string.custom_frame));
                        fieldImgv.setImageResource(PrefsStore.getInstance(getApplicationContext()).getInt("frameres", getResources().getIdentifier("no_frame", "drawable", getPackageName())));
                    }
                    break;
                case 3:
                    // The ad view is inflated hidden once, unless onNativeAdsLoaded already made
                    // it; later rebuilds keep it, so a filled ad stays shown.
                    if (nativeAdView == null) {
                        nativeAdView = (RelativeLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.native_ad2, null);
                        nativeAdView.setVisibility(View.GONE);
                    }
                    break;
                case 4:

                    iconImgv.setImageResource(getResources().getIdentifier("icon_filters", "drawable", getPackageName()));
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent it = new Intent("testerica.ACTION_MULTIPLE_PICK");
                            it.putExtra("type", 2);
                            it.setPackage(getPackageName());
                            startActivityForResult(it, 102);

                        }
                    });
                    titleTxt.setText(getString(R.string.picture_filter));

                    // A filterid of 0 means no filter; any other id picks its preview by name, so
                    // filterid 3 loads the drawable named filter3.
                    selected = PrefsStore.getInstance(MainActivity.this).getInt("filterid", 0);
                    none = 0;
                    if(selected==none) {
                        valueTxt.setText(getString(R.string.no_filter));
                    }
                    else{
                        valueTxt.setText(getString(R.string.custom_filter));
                        fieldImgv.setImageResource(getResources().getIdentifier("filter"+ PrefsStore.getInstance(getApplicationContext()).getInt("filterid", 0), "drawable", getPackageName()));
                    }
                    break;
                case 5:
                    iconImgv.setImageResource(getResources().getIdentifier("icon_pic", "drawable", getPackageName()));
                    titleTxt.setText(getString(R.string.picture_display_mode));
                    boolean isFullPic = PrefsStore.getInstance(this).getBoolean("pictureFullScr", true);
                    valueTxt.setText(isFullPic ? getString(R.string.fullPic) : getString(R.string.fullScr));
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Each open picks a fresh random ad. If picking or building the dialog
                            // throws, the dialog is built again without an ad, so the option stays
                            // usable.
                            Random r = new Random();
                            int adsCount=0;
                            if(MainActivity.this.ads!=null)
                                adsCount=MainActivity.this.ads.size();

                            NativeAd randomAd = null;
                            PictureModeDialog dlg = null;
                            try{
                                randomAd = adsCount>0? MainActivity.this.ads.get(r.nextInt(adsCount)) : null;
                                dlg = new PictureModeDialog(MainActivity.this, randomAd);

                            }
                            catch(Exception e){
                                dlg = new PictureModeDialog(MainActivity.this, null);
                            }

                            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // After the dialog closes, the option-selection interstitial
                                    // is requested and the label is re-read from pictureFullScr:
                                    // true shows fullPic, false shows fullScr.
                                    CmsManager.showInterstitial(MainActivity.this, getString(R.string.cms_odabir_opcije));
                                    valueTxt.setText(PrefsStore.getInstance(MainActivity.this).getBoolean("pictureFullScr", true) ? getString(R.string.fullPic) : getString(R.string.fullScr));
                                }
                            });


                            // The window is resized to fill the screen and made fullscreen only
                            // after show(), once the dialog has its window set up.
                            dlg.show();
                            dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    });
                    break;

                case 6:
                    iconImgv.setImageResource(getResources().getIdentifier("icon_anima", "drawable", getPackageName()));
                    titleTxt.setText(getString(R.string.effect_animation));
                    valueTxt.setText(PrefsStore.getInstance(this).getString("effect_label", "Left In Right Out"));
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Random r = new Random();
                            int adsCount=0;
                            if(MainActivity.this.ads!=null)
                                adsCount=MainActivity.this.ads.size();

                            NativeAd randomAd = null;
                            EffectDialog dlg = null;
                            try{
                                // Same ad pick and no-ad fallback as the display mode row.
                                randomAd = adsCount>0? MainActivity.this.ads.get(r.nextInt(adsCount)) : null;
                                dlg = new EffectDialog(MainActivity.this, randomAd);

                            }
                            catch(Exception e){
                                dlg = new EffectDialog(MainActivity.this, null);
                            }

                            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    CmsManager.showInterstitial(MainActivity.this, getString(R.string.cms_odabir_opcije));
                                    // The label comes from effect_label, defaulting to Left In
                                    // Right Out when nothing is stored.
                                    valueTxt.setText(PrefsStore.getInstance(MainActivity.this).getString("effect_label", "Left In Right Out"));
                                }
                            });

                            dlg.show();
                            dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    });
                    break;
                case 7:
                    iconImgv.setImageResource(getResources().getIdentifier("icon_timer", "drawable", getPackageName()));
                    titleTxt.setText(getString(R.string.picture_change_interval));
                    valueTxt.setText(PrefsStore.getInstance(this).getString("changeTimeLabel", "5 seconds"));
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Random r = new Random();
                            int adsCount=0;
                            if(MainActivity.this.ads!=null)
                                adsCount=MainActivity.this.ads.size();

                            NativeAd randomAd = null;
                            IntervalDialog dlg = null;
                            try{
                                // Same ad pick and no-ad fallback as the display mode row.
                                randomAd = adsCount>0? MainActivity.this.ads.get(r.nextInt(adsCount)) : null;
                                dlg = new IntervalDialog(MainActivity.this, randomAd);

                            }
                            catch(Exception e){
                                dlg = new IntervalDialog(MainActivity.this, null);
                            }

                            dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    CmsManager.showInterstitial(MainActivity.this, getString(R.string.cms_odabir_opcije));
                                    // The stored label is shown rather than the interval number;
                                    // onCreate seeds the label and the interval together.
                                    valueTxt.setText(PrefsStore.getInstance(MainActivity.this).getString("changeTimeLabel", "5 seconds"));
                                }
                            });

                            dlg.show();
                            dlg.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        }
                    });
                    break;
            }

            // At index 3 the shared native ad view takes the place of the freshly inflated row,
            // which is discarded.
            if(i==3)
                container.addView(nativeAdView);
            else
                container.addView(v);
        }
    }

    /**
     * Uses the same random-ad pick and fallback as the option rows; the dialog is kept in
     * sourceDialog so onPause can close it.
     */
    private void showSourceDialog() {
        SourceDialog dlg = null;
        Random r = new Random();
        int adsCount=0;
        if(ads!=null)
            adsCount=ads.size();

        NativeAd randomAd = null;
        try {
            randomAd = adsCount>0? ads.get(r.nextInt(adsCount)) : null;
            dlg = new SourceDialog(MainActivity.this, randomAd);
        }
        catch(Exception e){
            dlg = new SourceDialog(MainActivity.this, null);
        }
        sourceDialog=dlg;
        sourceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                // Only the album choice triggers the option-selection interstitial; the photos
                // choice just updates the label. Nothing happens when no source row has been
                // clicked.
                if(clickedValueText!=null){
                    if(PrefsStore.getInstance(MainActivity.this).getBoolean("picoralbum", true))
                        clickedValueText.setText(getString(R.string.photos_label_settings));
                    else{
                        CmsManager.showInterstitial(MainActivity.this, getString(R.string.cms_odabir_opcije));
                        clickedValueText.setText(getString(R.string.albums_label_settings));
                    }
                }
            }
        });

        sourceDialog.show();
        sourceDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sourceDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onPause() {
        // Dismissing here also runs the listener set in showSourceDialog, so the row label is
        // refreshed on pause.
        if (sourceDialog!=null && sourceDialog.isShowing()) {
            sourceDialog.dismiss();
        }
        super.onPause();
    }

    /**
     * Opens the source dialog directly when storage access is already granted; otherwise it
     * requests access with code 1020, and the dialog opens later from onRequestPermissionsResult.
     */
    public void checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1020);
        }
        else {
            showSourceDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, changes nothing; only the
        // first result is read, since one permission is requested.
        if (grantResults.length > 0) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                switch (requestCode) {

                    case 1020:
                        showSourceDialog();
                        break;
                }
            }
            else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                switch (requestCode) {

                    case 1020:
                        // After a denial, a true rationale flag means the user can still be asked,
                        // so Yes repeats the request. False means the system will not prompt
                        // again, so the user is sent to the app's details screen.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.permission_denied));
                            builder.setMessage(getString(R.string.permission_storage_gallery));
                            builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1020);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this);
                            builder.setTitle(getString(R.string.permission_denied));
                            builder.setMessage(getString(R.string.permission_storage_gallery_settings));
                            builder.setPositiveButton(getString(R.string.goToSettings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                    i.setData(uri);
                                    // Started with code 1020 so onActivityResult rechecks the
                                    // permission on return and opens the source dialog if it was
                                    // granted there.
                                    startActivityForResult(i, 1020);
                                }
                            });
                            builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                            builder.show();
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onResume(){
        // Rows are built only on the first resume; later label changes come from dismiss listeners
        // and onActivityResult.
        if(!settingsLoaded){
            populateSettings();
        }
        settingsLoaded=true;
        super.onResume();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning activity rebuilds the rows, whatever its code or result. For code 1020
        // the rebuild runs first, so the row 0 rebinding of clickedValueText points the new source
        // dialog at the label now on screen.
        populateSettings();

        if(requestCode == 1020) {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                showSourceDialog();
            }
        }

    }

    @Override
    public void onBannerLoaded(String bannerName){
        // The bannerName argument is ignored and the banner is fetched by the cms_banner resource
        // name; when none is returned, the container keeps its old content and visibility.
        ViewGroup v = CmsManager.getBanner(this, this.getString(R.string.cms_banner));
        if(v!=null) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(v);
        }
    }

    @Override
    public void onBannerFailed(String bannerName){
        // Checks for null since adContainer is only assigned in onCreate.
        if(adContainer!=null)
            adContainer.setVisibility(View.GONE);
    }

    @Override
    public void onNativeAdsLoaded(String adName) {
        // Inflates a view here if the rows are not built yet. populateSettings keeps it on every
        // run.
        if (nativeAdView==null) {
            LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            nativeAdView = (RelativeLayout) inflater.inflate(R.layout.native_ad2, null);
        }
        // The row is shown before the list is checked, then hidden again below when no ads came
        // back.
        nativeAdView.setVisibility(View.VISIBLE);
        // The full list is kept for the dialogs and the tutorial, which each draw a random entry,
        // while this row always shows the first ad.
        ads = CmsManager.getNativeAds(this, adName);

        if (ads.size() > 0) {
            ImageView img = (ImageView) nativeAdView.findViewById(R.id.iconI);
            // A failed icon load is ignored, so the title, button and choices view are still
            // filled.
            try {

                String iconUrl = ads.get(0).getIconUrl();
                ImageLoader.getInstance().displayImage(iconUrl, img);
            } catch (Exception e) {
            }
            AutoResizeTextView txt = (AutoResizeTextView) nativeAdView.findViewById(R.id.adTitle);
            txt.setText(ads.get(0).getTitle());
            Button button = (Button) nativeAdView.findViewById(R.id.buttonAd);
            button.setText(ads.get(0).getCallToAction());
            // The call-to-action button is registered with the first ad.
            ads.get(0).registerView(this, button);

			View adChoicesView = ads.get(0).getChoicesView(this);
			RelativeLayout adChoicesContainer=(RelativeLayout) nativeAdView.findViewById(R.id.chViewId);
			// The row is kept across rebuilds, so an earlier load's choices view is removed first.
			adChoicesContainer.removeAllViews();
			if(adChoicesView!=null)
				adChoicesContainer.addView(adChoicesView);

        } else
            nativeAdView.setVisibility(View.GONE);
    }

    @Override
    public void onStickeezReady(String name){
        // The base class receives the cms_stickeez resource name, not the name passed in; a failed
        // load is ignored.
        super.onStickeezReady(getString(R.string.cms_stickeez));
        try{
            CmsManager.loadStickeez(this, getString(R.string.cms_stickeez));
        }
        catch(Exception e){}

    }

    @Override
    public void onStickeezLoaded(String name){
        super.onStickeezLoaded(name);
        // The sticky view replaces earlier content only when both the container and the fetched
        // view exist.
        RelativeLayout v = (RelativeLayout)findViewById(R.id.stickyR);
        if(v!=null){
            ViewGroup group= CmsManager.getStickeezView(this,getString(R.string.cms_stickeez));
            if(group!=null){
                v.removeAllViews();
                v.addView(group);
            }
        }

    }

    @Override
    public void onBackPressed() {
        // With an interstitial on screen, back finishes only when an exit is pending and is
        // ignored otherwise. Because exitPending is never reset here, a back press during any
        // later interstitial also finishes.
        if (CmsManager.isInterstitialShowing()) {
            if (exitPending)
                this.finish();
        } else {
            // The first back press with no interstitial showing marks the exit as pending and asks
            // for the exit interstitial; finishing then waits for onInterstitialClosed.
            exitPending = true;
            // If the exit dialog cannot be shown, the activity finishes right away instead of
            // waiting for onInterstitialClosed.
            if (!CmsManager.showInterstitial(this, getString(R.string.cms_app_exit))) {
                this.finish();
            }
        }
    }

    @Override
    public void onInterstitialClosed(String name){
        // Only the exit placement matters, compared ignoring case; closing the option-selection
        // interstitial leaves the activity open.
        if (name.equalsIgnoreCase(this.getString(R.string.cms_app_exit))) {
            if (exitPending)
                this.finish();
        }
    }
}
