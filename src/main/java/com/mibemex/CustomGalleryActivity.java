/*
 * Shows a three-column grid of choices and records what the user picks in PrefsStore. The intent
 * action selects single-pick mode, where a tap commits at once, or multi-pick mode, where the
 * bottom bar's next button commits. The "type" extra selects the list: 0 backgrounds, 1 frames, 2
 * filters, 3 device images. After a commit, an update broadcast is sent to
 * FrameWidgetProvider.UpdateService.packageName and the activity finishes. CmsActivity ad
 * callbacks fill the banner and sticky containers, drive an exit interstitial on back, and add
 * native ads that become full-width grid cells.
 */
package com.mibemex;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.kovacnicaCmsLibrary.CmsActivity;
import com.kovacnicaCmsLibrary.CmsManager;
import com.kovacnicaCmsLibrary.ads.NativeAd;
import com.mibemex.adapter.GalleryAdapter;
import com.mibemex.customComponents.AutoResizeTextView;
import com.mibemex.model.SelectionState;
import com.mibemex.slideshow.FontHelper;
import com.mibemex.slideshow.PrefsStore;

import java.util.ArrayList;
import java.util.Collections;

public class CustomGalleryActivity extends CmsActivity {

    RecyclerView recyclerView;
    ImageView noMediaImage;
    Button nextButton;


    String action;
    /**
     * Selects the list and the commit rules: 0 background, 1 frame, 2 filter, 3 device images; it
     * stays 0 when the intent has no "type" extra.
     */
    public int pickType = 0;

    LinearLayout clearCountContainer;

    GridLayoutManager layoutManager;

    TextView counterText;

    /**
     * Set only in initViews, from the saved "selectedpicture" list for type 3; later counter
     * updates read adapter.getSelectedCount() instead.
     */
    public int selectedCount;

    RelativeLayout adContainer;
    RelativeLayout clearAllContainer;

    AutoResizeTextView infoText;

    /**
     * Created in initViews on the main thread, so runnables posted to it from the loader thread
     * run on the main thread.
     */
    Handler handler;

    GalleryAdapter adapter;

    /**
     * Passed to the adapter constructor as it stands at that moment; onNativeAdsLoaded assigns it
     * later and hands it to the adapter.
     */
    ArrayList<NativeAd> nativeItems;

    AdapterView.OnItemClickListener selectionClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            // Hands the tapped view and position to the adapter, which flips that cell's
            // selection.
            adapter.toggleSelection(view, position);
        }
    };

    /**
     * Commits a single-pick tap; the adapter callback calls it with null parent and view, so only
     * position is read.
     */
    AdapterView.OnItemClickListener pickClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            SelectionState item = adapter.getItem(position);
            if (pickType == 0) {
                // An index of -1 takes the item's name as the stored value, and bgchorres true
                // marks that "bgch" holds a string rather than a drawable id.
                if (item.index == -1) {
                    PrefsStore.getInstance(CustomGalleryActivity.this).putBoolean("bgchorres", true);
                    PrefsStore.getInstance(CustomGalleryActivity.this).putString("bgch", item.name);
                } else if (item.index != getResources().getIdentifier("no_bg", "drawable", getPackageName())) {
                    PrefsStore.getInstance(CustomGalleryActivity.this).putBoolean("bgchorres", false);
                    PrefsStore.getInstance(CustomGalleryActivity.this).putInt("bgch", item.index);
                } else {
                    PrefsStore.getInstance(CustomGalleryActivity.this).putBoolean("bgchorres", true);
                    PrefsStore.getInstance(CustomGalleryActivity.this).putString("bgch", getString(R.string.transparent));
                }
                // Only the background branch broadcasts here; frames and filters are written and
                // the activity finishes without one.
                sendBroadcast(new Intent(FrameWidgetProvider.UpdateService.packageName));
            } else if (pickType == 1) {
                PrefsStore.getInstance(CustomGalleryActivity.this).putInt("frameres", item.index);
            } else if (pickType == 2) {
                // The adapter position is stored as the filter id, and it lines up with
                // loadFilterOptions: position 0 is the no-filter entry and position i is "filter"
                // + i, so tapping position 2 stores 2 and marks filter2 on the next open.
                PrefsStore.getInstance(CustomGalleryActivity.this).putInt("filterid", position);
            }
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_custom_gallery);
        action = getIntent().getAction();
        // initViews calls action.equalsIgnoreCase in several places, so a null action has to
        // finish and return before it runs.
        if (action == null) {
            finish();
            return;
        }

        initViews();
        setupBackgroundResources();
    }

    public void setupBackgroundResources() {
        // Drawables are looked up by name at run time; getIdentifier returns 0 when a name is
        // absent.
        findViewById(R.id.rootlayout).setBackgroundResource(getResources().getIdentifier("background", "drawable", getPackageName()));
        findViewById(R.id.nextB).setBackgroundResource(getResources().getIdentifier("my_background_selector", "drawable", getPackageName()));
        ((ImageView) findViewById(R.id.imgNoMedia)).setImageResource(getResources().getIdentifier("no_media", "drawable", getPackageName()));
    }

    /**
     * This has to run after layoutManager is assigned, because it returns without doing anything
     * while the field is null. The lookup reads adapter.adItems on every layout pass, so ads added
     * later take effect once the adapter is notified.
     */
    private void setupSpanSizeLookup() {
        if (this.layoutManager != null) {
            this.layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Default is one column per cell; full width only applies once the adapter
                    // holds a non-empty adItems list.
                    int spanSize = 1;
                    // When native ads are present, every (3 rows + 1)-th item spans the whole row
                    if (adapter != null && adapter.adItems != null
                            && adapter.adItems.size() > 0 && position != 0) {
                        // With three columns the period is 3 * 3 + 1 = 10, so positions 9, 19, 29…
                        // (every tenth cell) take the full row, and nine ordinary cells fill three
                        // rows between them.
                        boolean fullWidth = isSpanEnd(position, layoutManager.getSpanCount() * 3);
                        if (fullWidth) {
                            Log.d("TAGG", position + "");
                        }
                        if (fullWidth) {
                            spanSize = layoutManager.getSpanCount();
                        }
                    }
                    return spanSize;
                }
            });
        }
    }

    /**
     * Adding 1 turns the zero-based position into a count, and cellsBetween + 1 makes the period
     * include the wide cell itself.
     */
    private boolean isSpanEnd(int position, int cellsBetween) {
        return (position + 1) % (cellsBetween + 1) == 0;
    }

    private void initViews() {
        ((RelativeLayout) findViewById(R.id.headerR)).setBackgroundResource(getResources().getIdentifier("header_with_font", "drawable", getPackageName()));

        // The clear-all listener below uses counterText, which is assigned a few lines later; that
        // works because a click can only come after initViews has finished.
        clearCountContainer = (LinearLayout) findViewById(R.id.clearAndCountContainer);
        clearAllContainer = (RelativeLayout) findViewById(R.id.clearAllContainer);
        clearAllContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every selection, then sets the counter and the clear-all background from
                // the adapter's new count.
                adapter.clearSelection();
                counterText.setText(String.valueOf(adapter.getSelectedCount()));
                updateClearAllBackground();
            }
        });
        counterText = (TextView) findViewById(R.id.counter);

        handler = new Handler();
        adContainer = (RelativeLayout) findViewById(R.id.adViewR);
        recyclerView = (RecyclerView) findViewById(R.id.gridLayout);

        // Multi-pick shows the bottom bar with the next button. The counter and clear-all controls
        // appear only for type 3.
        if (action.equalsIgnoreCase("testerica.ACTION_MULTIPLE_PICK")) {

            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("type")) {
                pickType = extras.getInt("type");
                if (pickType == 3) {
                    clearCountContainer.setVisibility(View.VISIBLE);
                    // This counts the saved paths, not the images that loadDeviceImages later
                    // finds and marks, so the two can differ.
                    selectedCount = PrefsStore.getInstance(this).getStringList("selectedpicture").size();
                    counterText.setText(String.valueOf(selectedCount));
                    // The count-taking variant is used here because the adapter does not exist
                    // yet; it is created further down.
                    updateClearAllBackgroundForCount(selectedCount);
                }
            }
            findViewById(R.id.llBottomContainer).setVisibility(View.VISIBLE);
        } else if (action.equalsIgnoreCase("testerica.ACTION_PICK")) {
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.containsKey("type")) {
                pickType = extras.getInt("type");
            }
            // In single-pick the bottom bar is hidden, so the next button cannot be reached and
            // picks commit on tap.
            findViewById(R.id.llBottomContainer).setVisibility(View.GONE);
        }
        // Three columns; the span lookup's period is derived from this count.
        layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        setupSpanSizeLookup();
        recyclerView.setLayoutManager(layoutManager);
        // The second argument tells the adapter whether multi-select is on. With any other action,
        // pickType stays 0 and the bottom bar keeps its layout default.
        adapter = new GalleryAdapter(this, action.equalsIgnoreCase("testerica.ACTION_MULTIPLE_PICK"), nativeItems, new GalleryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (action.equalsIgnoreCase("testerica.ACTION_PICK")) {
                    // Position is also passed as the id; pickClickListener saves the choice and
                    // finishes.
                    pickClickListener.onItemClick(null, null, position, position);
                }
                // In type 3 each tap only refreshes the counter and clear-all state; nothing is
                // saved until next is pressed.
                if (pickType == 3) {
                    counterText.setText(String.valueOf(adapter.getSelectedCount()));
                    updateClearAllBackground();
                }
            }
        });
        recyclerView.setAdapter(adapter);



        noMediaImage = (ImageView) findViewById(R.id.imgNoMedia);
        nextButton = (Button) findViewById(R.id.nextB);
        nextButton.setTypeface(FontHelper.getInstance(this).getTypeface());
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> filenames = new ArrayList<String>();
                // Type 3 with a selection saves the names of all selected items as the new
                // "selectedpicture" list and sets "picoralbum". It then returns RESULT_OK with an
                // empty intent, broadcasts and finishes.
                if (adapter.getSelectedCount() > 0 && pickType == 3) {
                    PrefsStore.getInstance(getApplicationContext()).putBoolean("picoralbum", true);
                    ArrayList<SelectionState> paths = adapter.getSelectedItems();
                    for (int i = 0; i < paths.size(); i++) {
                        filenames.add(paths.get(i).name);
                    }
                    PrefsStore.getInstance(CustomGalleryActivity.this).putStringList("selectedpicture", filenames);
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    sendBroadcast(new Intent(FrameWidgetProvider.UpdateService.packageName));
                    finish();

                } else if (adapter.getSelectedCount() <= 0 && pickType == 3) {
                    // Type 3 with nothing selected only shows a toast and stays open.
                    Toast.makeText(CustomGalleryActivity.this, getString(R.string.min_photo_alert), Toast.LENGTH_SHORT).show();
                } else {
                    // For the other types only the first selected item is used; with no selection
                    // the press does nothing.
                    ArrayList<SelectionState> selectedItems = adapter.getSelectedItems();
                    if (selectedItems.size() > 0) {
                        SelectionState selectedItem = selectedItems.get(0);
                        int filenameId = selectedItem.index;

                        // This is the same storage rule as pickClickListener, but all three types
                        // broadcast here.
                        if (pickType == 0) {
                            if (selectedItem.index == -1) {
                                PrefsStore.getInstance(CustomGalleryActivity.this).putBoolean("bgchorres", true);
                                PrefsStore.getInstance(CustomGalleryActivity.this).putString("bgch", selectedItem.name);
                            } else if (selectedItem.index != getResources().getIdentifier("no_bg", "drawable", getPackageName())) {
                                PrefsStore.getInstance(CustomGalleryActivity.this).putBoolean("bgchorres", false);
                                PrefsStore.getInstance(CustomGalleryActivity.this).putInt("bgch", filenameId);
                            } else {
                                PrefsStore.getInstance(CustomGalleryActivity.this).putBoolean("bgchorres", true);
                                PrefsStore.getInstance(CustomGalleryActivity.this).putString("bgch", getString(R.string.transparent));
                            }

                            sendBroadcast(new Intent(FrameWidgetProvider.UpdateService.packageName));
                            finish();
                        } else if (pickType == 1) {
                            PrefsStore.getInstance(CustomGalleryActivity.this).putInt("frameres", filenameId);
                            sendBroadcast(new Intent(FrameWidgetProvider.UpdateService.packageName));
                            finish();
                        } else if (pickType == 2) {
                            // Filters store the adapter's lastSelectedPosition here, not an item
                            // field, relying on the same position-to-filter mapping.
                            PrefsStore.getInstance(CustomGalleryActivity.this).putInt("filterid", adapter.lastSelectedPosition);
                            sendBroadcast(new Intent(FrameWidgetProvider.UpdateService.packageName));
                            finish();
                        }
                    }
                }
            }


        });
        // The spare thread only posts to handler, so the list building below, including the
        // MediaStore query, runs on the main thread after initViews returns.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (pickType == 3) {
                            // Device images for type 3; the other types build fixed option lists
                            // from resources.
                            adapter.setItems(loadDeviceImages());
                        } else if (pickType == 0) {
                            Integer number_of_bgs = Integer.valueOf(getString(R.string.number_of_bgs));
                            Integer number_of_unlocked_bg = Integer.valueOf(getString(R.string.number_of_unlocked_bgs));
                            if (number_of_bgs != number_of_unlocked_bg) {
                                // The info view is looked up only in branches that show it, and
                                // its font comes from FontHelper.
                                infoText = (AutoResizeTextView) findViewById(R.id.infoT);
                                infoText.setVisibility(View.VISIBLE);
                                infoText.setTypeface(FontHelper.getInstance(CustomGalleryActivity.this).getTypeface());
                                infoText.setText(getString(R.string.bg_info));
                            }
                            adapter.setItems(loadBackgroundOptions());
                        } else if (pickType == 1) {
                            Integer number_of_frames = Integer.valueOf(getString(R.string.number_of_frames));
                            Integer number_of_unlocked_frames = Integer.valueOf(getString(R.string.number_of_unlocked_frames));
                            if (number_of_frames != number_of_unlocked_frames) {
                                infoText = (AutoResizeTextView) findViewById(R.id.infoT);
                                infoText.setVisibility(View.VISIBLE);
                                infoText.setTypeface(FontHelper.getInstance(CustomGalleryActivity.this).getTypeface());
                                infoText.setText(getString(R.string.frame_info));
                            }
                            adapter.setItems(loadFrameOptions());
                        } else if (pickType == 2) {

                            // Filters always show their info text, with no locked/unlocked check.
                            infoText = (AutoResizeTextView) findViewById(R.id.infoT);
                            infoText.setVisibility(View.VISIBLE);
                            infoText.setTypeface(FontHelper.getInstance(CustomGalleryActivity.this).getTypeface());
                            infoText.setText(getString(R.string.filter_info));

                            adapter.setItems(loadFilterOptions());
                        }

                        // This must follow setItems, because it reads adapter.items to decide
                        // whether to show the no-media image.
                        updateEmptyView();

                    }
                });
                // Nothing is posted to this thread's own looper, so it is quit first and loop()
                // returns at once, ending the thread.
                Looper.myLooper().quit();
                Looper.loop();
            }
        }.start();
    }

    /**
     * Shows the enabled drawable while anything is selected and the disabled one at zero, using
     * the adapter's live count.
     */
    public void updateClearAllBackground() {
        if (adapter.getSelectedCount() > 0) {
            clearAllContainer.setBackgroundResource(getResources().getIdentifier("my_background_selector", "drawable", getPackageName()));
            return;
        }
        clearAllContainer.setBackgroundResource(getResources().getIdentifier("disabled", "drawable", getPackageName()));
    }

    /**
     * Same choice as updateClearAllBackground, but it takes the count as an argument so it works
     * before the adapter exists.
     */
    public void updateClearAllBackgroundForCount(int count) {
        if (count > 0) {
            clearAllContainer.setBackgroundResource(getResources().getIdentifier("my_background_selector", "drawable", getPackageName()));
            return;
        }
        clearAllContainer.setBackgroundResource(getResources().getIdentifier("disabled", "drawable", getPackageName()));
    }

    private void updateEmptyView() {
        // An empty list shows the no-media image; any item hides it.
        if (adapter.items.size() == 0) {
            noMediaImage.setVisibility(View.VISIBLE);
        } else {
            noMediaImage.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the type-3 list from MediaStore and marks images whose path is in the saved
     * "selectedpicture" list. The count of marked images goes to adapter.setSelectedPosition.
     */
    private ArrayList<SelectionState> loadDeviceImages() {
        ArrayList<SelectionState> list = new ArrayList<SelectionState>();
        ArrayList<String> savedPaths = PrefsStore.getInstance(this).getStringList("selectedpicture");
        Cursor cursor = null;
        try {
            String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID};
            String selection = null;
            // The query sorts by ascending _ID, and the list is reversed at the end, so the
            // highest IDs come first.
            String order = MediaStore.Images.Media._ID;

            cursor = getContentResolver().query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, selection, null, order);
            int index = 0;
            // A null or empty cursor leaves the list empty and passes 0 to setSelectedPosition.
            if (cursor != null && cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    SelectionState item = new SelectionState();

                    item.name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

                    // A saved path counts toward index even when the hidden-folder check below
                    // drops it. For example, two saved paths, one under a "/." folder, give index
                    // 2 but only one marked item in the list.
                    if (savedPaths.contains(item.name)) {
                        item.enabled = true;
                        index++;
                    }
                    // Skip files inside hidden folders
                    if (!item.name.contains("/.")) {
                        list.add(item);
                    }
                }
            }

            adapter.setSelectedPosition(index);

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.reverse(list);
        return list;
    }

    /**
     * Builds the background list in a fixed order: the none entry, then every string in
     * R.array.colors, then drawables bg1..bgN. bgchorres decides whether "bgch" is read as a
     * string or as a drawable id.
     */
    private ArrayList<SelectionState> loadBackgroundOptions() {
        ArrayList<SelectionState> list = new ArrayList<SelectionState>();
        boolean bgchorres = PrefsStore.getInstance(this).getBoolean("bgchorres", false);
        String bgchname = "";
        int bgres = 0;
        if (bgchorres) {
            bgchname = PrefsStore.getInstance(this).getString("bgch", "");
        } else {
            bgres = PrefsStore.getInstance(this).getInt("bgch", getResources().getIdentifier("no_bg", "drawable", getPackageName()));
        }

        SelectionState noneOption = new SelectionState();
        noneOption.index = getResources().getIdentifier("no_bg", "drawable", getPackageName());
        // The none entry is marked when the stored id is no_bg or 0, or when the stored string
        // equals the literal checked here.
        if ((!bgchorres && bgres == noneOption.index) || (!bgchorres && bgres == 0) || (bgchorres && bgchname.equals("#00000000"))) {
            noneOption.enabled = true;
        }
        list.add(noneOption);
        String[] bgcolors = getResources().getStringArray(R.array.colors);
        for (int i = 0; i < bgcolors.length; i++) {
            SelectionState colorOption = new SelectionState();
            // Color entries carry their value in name and get no index here.
            colorOption.name = bgcolors[i];
            if (bgchorres && colorOption.name.equals(bgchname)) {
                colorOption.enabled = true;
            }
            list.add(colorOption);
        }

        int number_of_bgs = Integer.valueOf(getString(R.string.number_of_bgs));
        int number_of_unlocked_bg = Integer.valueOf(getString(R.string.number_of_unlocked_bgs));
        int nou = Math.min(number_of_bgs, number_of_unlocked_bg);
        // A saved "noub" overrides the default of min(total, unlocked). For example, with 20
        // total, 8 unlocked and nothing saved, bg1..bg8 are listed after the colors.
        int noub = PrefsStore.getInstance(this).getInt("noub", nou);
        for (int i = 1; i <= noub; i++) {
            SelectionState option = new SelectionState();
            option.index = getResources().getIdentifier("bg" + i, "drawable", getPackageName());
            // A drawable entry can be marked only when the stored choice is an int id that matches
            // it.
            if (!bgchorres && bgres == option.index) {
                option.enabled = true;
            }
            list.add(option);
        }
        return list;
    }

    private ArrayList<SelectionState> loadFrameOptions() {
        ArrayList<SelectionState> list = new ArrayList<SelectionState>();
        // With nothing saved, the default is the no_frame id, so the none entry starts marked.
        int selectedFrame = PrefsStore.getInstance(this).getInt("frameres", getResources().getIdentifier("no_frame", "drawable", getPackageName()));
        SelectionState noneOption = new SelectionState();
        noneOption.index = getResources().getIdentifier("no_frame", "drawable", getPackageName());
        if (noneOption.index == selectedFrame) {
            noneOption.enabled = true;
        }
        list.add(noneOption);
        int number_of_frames = Integer.valueOf(getString(R.string.number_of_frames));
        int number_of_unlocked_frames = Integer.valueOf(getString(R.string.number_of_unlocked_frames));
        int nou = Math.min(number_of_frames, number_of_unlocked_frames);
        // A saved "noufs" overrides min(total, unlocked) as the number of frame1..frameN entries
        // listed.
        int noufs = PrefsStore.getInstance(this).getInt("noufs", nou);
        for (int i = 1; i <= noufs; i++) {
            SelectionState option = new SelectionState();
            option.index = getResources().getIdentifier("frame" + i, "drawable", getPackageName());
            if (option.index == selectedFrame) {
                option.enabled = true;
            }
            list.add(option);
        }
        return list;
    }

    private ArrayList<SelectionState> loadFilterOptions() {
        ArrayList<SelectionState> list = new ArrayList<SelectionState>();
        // The default 0 marks the no-filter entry, matching the position-based ids stored on pick.
        int selectedFilter_id = PrefsStore.getInstance(this).getInt("filterid", 0);
        SelectionState noneOption = new SelectionState();
        noneOption.index = getResources().getIdentifier("no_filter", "drawable", getPackageName());
        if (selectedFilter_id == 0) {
            noneOption.enabled = true;
        }
        list.add(noneOption);
        // Every filter up to number_of_filters is listed; unlike backgrounds and frames, this list
        // has no unlocked limit.
        for (int i = 1; i <= Integer.valueOf(getString(R.string.number_of_filters)); i++) {
            SelectionState option = new SelectionState();
            option.index = getResources().getIdentifier("filter" + i, "drawable", getPackageName());
            if (i == selectedFilter_id) {
                option.enabled = true;
            }

            list.add(option);
        }
        return list;
    }

    @Override
    public void onBannerLoaded(String name) {
        // The banner is fetched by the configured cms_banner name whatever name the callback
        // passes, and it replaces anything already in the container.
        ViewGroup banner = CmsManager.getBanner(this, getString(R.string.cms_banner));
        if (banner != null) {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(banner);
        }
    }

    @Override
    public void onBannerFailed(String name) {
        // Hides the banner area when the banner fails.
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStickeezReady(String name) {
        // The configured cms_stickeez name is passed to super in place of the received name, and
        // any exception from the load is ignored.
        super.onStickeezReady(getString(R.string.cms_stickeez));
        try {
            CmsManager.loadStickeez(CustomGalleryActivity.this, getString(R.string.cms_stickeez));
        } catch (Exception ex) {
        }
    }

    @Override
    public void onStickeezLoaded(String name) {
        super.onStickeezLoaded(name);
        RelativeLayout stickeezContainer = (RelativeLayout) CustomGalleryActivity.this.findViewById(R.id.stickyR);
        // Fills the sticky container only when both the container and the ad view exist, replacing
        // earlier content.
        if (stickeezContainer != null) {
            ViewGroup stickeezView = CmsManager.getStickeezView(CustomGalleryActivity.this, getString(R.string.cms_stickeez));
            if (stickeezView != null) {
                stickeezContainer.removeAllViews();
                stickeezContainer.addView(stickeezView);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // While an interstitial is showing, back closes the activity only once an exit was
        // requested.
        if (CmsManager.isInterstitialShowing()) {
            if (exitPending) {
                CustomGalleryActivity.this.finish();
            }
        } else {
            // This marks that the user wants to leave before the exit ad is requested, so that
            // closing the ad can finish the activity.
            exitPending = true;
            boolean shown = CmsManager.showInterstitial(this, getString(R.string.cms_app_exit));
            // No interstitial shown means close at once; otherwise onInterstitialClosed finishes when the
            // exit ad closes.
            if (!shown) {
                CustomGalleryActivity.this.finish();
            }

        }
    }

    /**
     * Set only in onBackPressed and never cleared in this class.
     */
    boolean exitPending = false;

    @Override
    public void onInterstitialClosed(String name) {
        // Only the app-exit interstitial can close the activity, and only after back was pressed.
        if (name.equalsIgnoreCase(getString(R.string.cms_app_exit))
                && exitPending) {
            CustomGalleryActivity.this.finish();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every list type closes without external-storage write permission; this runs after
        // onCreate, so the loader thread has already been started.
        int permState = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permState != PackageManager.PERMISSION_GRANTED) {
            CustomGalleryActivity.this.finish();
        }
    }

    @Override
    public void onNativeAdsLoaded(String name) {
        nativeItems = CmsManager.getNativeAds(this, getString(R.string.cms_native));
        // Ads are added only when the list is non-empty, the device is online and the adapter
        // exists.
        if (nativeItems != null && nativeItems.size() > 0 && isNetworkConnected(getApplicationContext()) && adapter != null) {
            // ArrayList.clone is shallow: the adapter gets its own list holding the same ad
            // objects, while adItems keeps the original.
            adapter.preloadImages((ArrayList) nativeItems.clone(), 0);
            // A non-empty adItems list is what turns on the full-width cells in the span lookup.
            adapter.adItems = nativeItems;
            // View types are rebuilt before the notify so the grid gets the ad cells on its next
            // layout.
            adapter.buildViewTypes();
            adapter.notifyDataSetChanged();
        }
    }

    public static boolean isNetworkConnected(Context context) {

        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // True only when there is an active network that reports itself connected; a missing
        // active network gives false.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();

    }
}
