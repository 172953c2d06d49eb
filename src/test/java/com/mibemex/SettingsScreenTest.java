/*
 * Drives the settings screen of MainActivity under Robolectric by tapping the rows of containerL
 * and answering the dialogs and the CustomGalleryActivity picker they open. Each test then checks
 * what lands in PrefsStore, on the row labels and as the last broadcast. setUp recreates the
 * PrefsStore singleton, and a test must call start() before using row(), value() or pickFromRow,
 * because they read the activity that start() keeps in main. Pickers are launched by resolving
 * their intent through the manifest. The test waits for each picker's grid to be filled by its
 * loader thread, then hands the result back to main by hand.
 */
package com.mibemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.kovacnicaCmsLibrary.ads.NativeAd;
import com.mibemex.customComponents.AlbumDialog;
import com.mibemex.customComponents.EffectDialog;
import com.mibemex.customComponents.IntervalDialog;
import com.mibemex.customComponents.PictureModeDialog;
import com.mibemex.customComponents.SourceDialog;
import com.mibemex.model.SelectionState;
import com.mibemex.slideshow.PrefsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Storage permission that the source row requests; picker tests grant it up front so no
     * request dialog comes in between.
     */
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    Application app;
    PrefsStore prefs;
    /**
     * Set only by start(); the row helpers below dereference it, so they fail with a
     * NullPointerException if a test uses them first.
     */
    MainActivity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // PrefsStore keeps a static instance, so clearing it makes getInstance build a fresh store
        // against this test's application instead of reusing an earlier test's.
        ReflectionHelpers.setStaticField(PrefsStore.class, "instance", null);
        prefs = PrefsStore.getInstance(app);
    }

    private MainActivity start() {
        // setup() runs create, start, resume and makes the activity visible, so the rows exist
        // when this returns.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        return main;
    }

    /**
     * Rows are the direct children of containerL, in this order as the tests use them: 0 source, 1
     * background, 2 frame, 3 ad, 4 filter, 5 display mode, 6 effect, 7 interval.
     */
    private View row(int index) {
        return ((LinearLayout) main.findViewById(R.id.containerL)).getChildAt(index);
    }

    private String value(int index) {
        return ((TextView) row(index).findViewById(R.id.actionValueT)).getText().toString();
    }

    private static void settle() {
        // Runs main-looper tasks due within the next 100 ms of looper time, so the posted work
        // that the following assertions wait on has happened.
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    private static <T extends Dialog> T shownDialog(Class<T> type) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails if the newest dialog has already been dismissed; if a different kind of dialog
        // came up, the cast throws ClassCastException.
        assertTrue(dialog.isShowing());
        return type.cast(dialog);
    }

    private static View option(Dialog dialog, int index) {
        // Dialogs lay out their choices in their own containerL, so an option index is a child
        // position.
        return ((LinearLayout) dialog.findViewById(R.id.containerL)).getChildAt(index);
    }

    private String lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Throws IndexOutOfBoundsException when nothing was broadcast, since size() - 1 is then
        // -1.
        return sent.get(sent.size() - 1).getAction();
    }

    /**
     * Starts the activity that the intent resolves to through the manifest.
     */
    static Activity startResolved(Intent intent) throws Exception {
        // resolveActivity gives null when no declared activity matches, so a wrong action or
        // package shows up as a NullPointerException here.
        String name = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // The launch intent is a copy carrying the same action and extras, such as type, so the
        // activity reads them as if started normally.
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), new Intent(intent)).setup().get();
    }

    /**
     * Opens the picker that the action and type name, resolved through the manifest, with storage
     * granted.
     */
    private CustomGalleryActivity openPicker(String action, int type) throws Exception {
        shadowOf(app).grantPermissions(STORAGE);
        // setPackage limits resolution to this app's activities; the type extra picks what the
        // picker lists, and the tests below use 0 for backgrounds, 2 for filters and 3 for photos.
        return (CustomGalleryActivity) startResolved(new Intent(action).setPackage(app.getPackageName()).putExtra("type", type));
    }

    /**
     * The picker's grid once its loading thread has filled it and the screen has laid it out.
     */
    static RecyclerView loadedGrid(CustomGalleryActivity gallery) throws InterruptedException {
        // Polls up to 500 times with 10 ms sleeps, about five seconds, idling the main looper each
        // time so items posted by the loader thread are applied; it stops as soon as the adapter
        // has items and returns the grid even if none arrived.
        for (int i = 0; i < 500 && gallery.adapter.items.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Having items does not mean the RecyclerView has bound view holders, so settling lets
        // layout run before tapItem looks them up.
        settle();
        return gallery.findViewById(R.id.gridLayout);
    }

    static void tapItem(RecyclerView grid, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, which
        // fails here with a NullPointerException, so far positions need scrollToPosition first.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imgQueue).performClick();
    }

    /**
     * Opens the picker of a settings row, taps the item at position, presses Next and hands the
     * result back to the settings screen.
     */
    private CustomGalleryActivity pickFromRow(int rowIndex, int position) throws Exception {
        // Granting before start means the row click opens the picker at once instead of asking for
        // permission.
        shadowOf(app).grantPermissions(STORAGE);
        start();
        row(rowIndex).performClick();
        // The screen starts the picker for a result; this one intent is both launched below and
        // used to return the result.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        CustomGalleryActivity gallery = (CustomGalleryActivity) startResolved(pick);
        tapItem(loadedGrid(gallery), position);
        gallery.findViewById(R.id.nextB).performClick();
        // Next must finish the picker, and by then the pick has already been stored in PrefsStore.
        assertTrue(gallery.isFinishing());
        // The code passed is RESULT_CANCELED, yet callers check the row label right after, so the
        // screen refreshes its labels when this result arrives whatever its code.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        return gallery;
    }

    @Test
    public void startShowsRowsWithDefaultsAndFadesLoadingOverlay() {
        start();
        // Eight rows are built, including the ad row, which stays hidden until an ad is filled in.
        assertEquals(8, ((LinearLayout) main.findViewById(R.id.containerL)).getChildCount());
        assertEquals(View.GONE, row(3).getVisibility());
        // Null marks the hidden ad row, whose label is not checked.
        String[] values = {"Photos", "Color", "No frame", null, "No filter", "Full picture", "Left In Right Out", "5 seconds"};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                assertEquals(values[i], value(i));
            }
        }
        // Start stores the default interval of 5000 ms even though setUp left the store empty.
        assertEquals(5000, prefs.getInt("changeTimeInterval", 0));
        View overlay = main.findViewById(R.id.loadingContainerR);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay hides on a delay: it is visible right after start and gone once four seconds
        // of looper time have passed.
        ShadowLooper.idleMainLooper(4, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void startKeepsStoredChoices() {
        // Choices stored before start must show on the rows and not be overwritten by defaults:
        // picoralbum false reads as Albums, and pictureFullScr false reads as Full screen.
        prefs.putBoolean("picoralbum", false);
        prefs.putString("changeTimeLabel", "1 hour");
        prefs.putInt("changeTimeInterval", 3600000);
        prefs.putBoolean("pictureFullScr", false);
        start();
        assertEquals("Albums", value(0));
        assertEquals("Full screen", value(5));
        assertEquals("1 hour", value(7));
        assertEquals(3600000, prefs.getInt("changeTimeInterval", 0));
    }

    @Test
    public void storagePermissionAnswersLeadToDialogs() {
        start();
        row(0).performClick();
        // Without a grant, the source row only requests storage, with request code 1020, instead
        // of opening its dialog.
        assertEquals(1020, shadowOf(main).getLastRequestedPermission().requestCode);
        assertEquals(STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);

        String[] asked = {STORAGE};
        // While a rationale may be shown, a denial brings up the explanation dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        main.onRequestPermissionsResult(1020, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permission_storage_gallery), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Once the rationale is no longer offered, a denial brings up the dialog that leads to the
        // app's settings instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        main.onRequestPermissionsResult(1020, asked, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog goToSettings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.permission_storage_gallery_settings), shadowOf(goToSettings).getMessage().toString());
        goToSettings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        // Other activities may have been started for a result first, so entries are skipped until
        // the app-details settings intent comes up.
        while (!Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(settings.getAction())) {
            settings = shadowOf(main).getNextStartedActivityForResult().intent;
        }

        shadowOf(app).grantPermissions(STORAGE);
        // Coming back from settings with the permission now granted goes straight on to the source
        // dialog.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        shownDialog(SourceDialog.class);

        // A grant answered directly to the request also opens the source dialog.
        main.onRequestPermissionsResult(1020, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        shownDialog(SourceDialog.class);
    }

    @Test
    public void albumsAreChosenFromTheDevice() throws Exception {
        // Three photos in two albums; TestMedia gives each album the bucket id id-<album>, which
        // is what ends up stored.
        TestMedia.install();
        TestMedia.addPhoto("Home", 0xFF0000FF, 4, 4);
        TestMedia.addPhoto("Beach", 0xFFFF0000, 4, 4);
        TestMedia.addPhoto("Beach", 0xFF00FF00, 4, 4);
        shadowOf(app).grantPermissions(STORAGE);
        start();
        row(0).performClick();
        SourceDialog source = shownDialog(SourceDialog.class);
        option(source, 1).performClick();
        AlbumDialog albums = shownDialog(AlbumDialog.class);
        TextView counter = albums.findViewById(R.id.counter);
        // There is one option per album, not per photo, and Beach comes first although Home's
        // photo was added first.
        assertEquals(2, ((LinearLayout) albums.findViewById(R.id.containerL)).getChildCount());
        assertEquals("Beach", ((TextView) option(albums, 0).findViewById(R.id.actionNameT)).getText().toString());

        option(albums, 0).performClick();
        option(albums, 1).performClick();
        assertEquals("2", counter.getText().toString());
        // Clear all resets the counter and the selection marks of every option.
        albums.findViewById(R.id.clearAllContainer).performClick();
        assertEquals("0", counter.getText().toString());
        assertFalse(option(albums, 0).findViewById(R.id.imgQueueMultiSelected).isSelected());
        option(albums, 1).performClick();
        assertEquals("1", counter.getText().toString());

        // Only Home, tapped after clearing, is stored, and confirming closes both the album dialog
        // and the source dialog.
        albums.findViewById(R.id.buttonB).performClick();
        settle();
        assertEquals(Arrays.asList("id-Home"), prefs.getStringList("selectedalbums"));
        assertFalse(prefs.getBoolean("picoralbum", true));
        assertFalse(albums.isShowing());
        assertFalse(source.isShowing());
        assertEquals("Albums", value(0));
    }

    @Test
    public void backgroundPickerOffersUnlockedBackgroundsAndStoresPick() throws Exception {
        CustomGalleryActivity gallery = pickFromRow(1, 8);
        // item.index holds a drawable id for background items, so the locked bg4 can be looked for
        // among them.
        ArrayList<Integer> offered = new ArrayList<>();
        for (SelectionState item : gallery.adapter.items) {
            offered.add(item.index);
        }
        // The grid is one leading item, one item per colour in R.array.colors, and three
        // backgrounds.
        assertEquals(1 + app.getResources().getStringArray(R.array.colors).length + 3, offered.size());
        assertFalse(offered.contains(R.drawable.bg4));
        TextView notice = gallery.findViewById(R.id.infoT);
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(app.getString(R.string.bg_info), notice.getText().toString());

        // bgchorres false marks bgch as a drawable resource id rather than a colour string.
        assertFalse(prefs.getBoolean("bgchorres", true));
        assertEquals(R.drawable.bg2, prefs.getInt("bgch", 0));
        // Stored changes are announced with this broadcast, which makes the widget's update
        // service redraw.
        assertEquals(FrameWidgetProvider.UpdateService.packageName, lastBroadcast());
        assertEquals(app.getString(R.string.custom_background), value(1));
    }

    @Test
    public void backgroundPickerStoresColour() throws Exception {
        // Position 3 stores colours[2], and a single pick at position 2 stores colours[1], so
        // colour n sits at position n + 1, after the leading item.
        pickFromRow(1, 3);
        assertTrue(prefs.getBoolean("bgchorres", false));
        assertEquals(app.getResources().getStringArray(R.array.colors)[2], prefs.getString("bgch", ""));
        assertEquals(app.getString(R.string.custom_color), value(1));
    }

    @Test
    public void framePickerStoresFrameBehindItsLock() throws Exception {
        CustomGalleryActivity gallery = pickFromRow(2, 2);
        // The frame picker offers four items, and position 2 stores frame2 with its own info text.
        assertEquals(4, gallery.adapter.items.size());
        assertEquals(app.getString(R.string.frame_info), ((TextView) gallery.findViewById(R.id.infoT)).getText().toString());
        assertEquals(R.drawable.frame2, prefs.getInt("frameres", 0));
        assertEquals(FrameWidgetProvider.UpdateService.packageName, lastBroadcast());
        assertEquals(app.getString(R.string.custom_frame), value(2));
        // The thread that loaded the grid has ended.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // The loader is a thread class nested in CustomGalleryActivity; each such thread gets
            // one second to end and must not still be alive after the pick.
            if (thread.getClass().getEnclosingClass() == CustomGalleryActivity.class) {
                thread.join(1000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void filterPickerStoresFilterId() throws Exception {
        CustomGalleryActivity gallery = pickFromRow(4, 5);
        // The filter grid has 18 items, and a position equals the stored filter id, so position 5
        // stores 5.
        assertEquals(18, gallery.adapter.items.size());
        assertEquals(5, prefs.getInt("filterid", 0));
        assertEquals(app.getString(R.string.custom_filter), value(4));
    }

    @Test
    public void photoMultiPickStoresChosenPhotos() throws Exception {
        TestMedia.install();
        String first = TestMedia.addPhoto("Camera", 0xFFFF0000, 4, 4);
        String second = TestMedia.addPhoto("Camera", 0xFF00FF00, 4, 4);
        TestMedia.addPhoto("Camera", 0xFF0000FF, 4, 4);
        // Three photos are listed by the picker that the multiple-pick action with type 3 resolves
        // to.
        CustomGalleryActivity gallery = openPicker("testerica.ACTION_MULTIPLE_PICK", 3);
        RecyclerView grid = loadedGrid(gallery);
        TextView counter = gallery.findViewById(R.id.counter);
        assertEquals(3, gallery.adapter.items.size());

        tapItem(grid, 0);
        tapItem(grid, 2);
        assertEquals("2", counter.getText().toString());
        gallery.findViewById(R.id.clearAllContainer).performClick();
        assertEquals("0", counter.getText().toString());
        gallery.findViewById(R.id.nextB).performClick();
        // Next with nothing selected only shows a toast and keeps the picker open.
        assertEquals(app.getString(R.string.min_photo_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());

        settle();
        tapItem(grid, 1);
        tapItem(grid, 2);
        gallery.findViewById(R.id.nextB).performClick();
        // Taps at positions 1 and 2 store second and then first, and picoralbum true marks single
        // photos as the source.
        assertEquals(Arrays.asList(second, first), prefs.getStringList("selectedpicture"));
        assertTrue(prefs.getBoolean("picoralbum", false));
        // Here the picker sets RESULT_OK itself, unlike in pickFromRow, where the test supplies
        // the code.
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(FrameWidgetProvider.UpdateService.packageName, lastBroadcast());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void singlePickTapStoresBackgroundAndCloses() throws Exception {
        // A single pick stores on the tap itself and finishes without Next; position 2 is
        // colours[1], because one leading item comes first.
        CustomGalleryActivity gallery = openPicker("testerica.ACTION_PICK", 0);
        tapItem(loadedGrid(gallery), 2);
        assertTrue(prefs.getBoolean("bgchorres", false));
        assertEquals(app.getResources().getStringArray(R.array.colors)[1], prefs.getString("bgch", ""));
        assertEquals(FrameWidgetProvider.UpdateService.packageName, lastBroadcast());
        assertTrue(gallery.isFinishing());
    }

    @Test
    public void filterPickerWithAdsReachesTheLastFilter() throws Exception {
        CustomGalleryActivity gallery = openPicker("testerica.ACTION_MULTIPLE_PICK", 2);
        RecyclerView grid = loadedGrid(gallery);
        // An ad as the ad service would hand it over, so the grid holds ad slots at 9 and 19.
        NativeAd ad = (NativeAd) Proxy.newProxyInstance(NativeAd.class.getClassLoader(), new Class<?>[]{NativeAd.class}, (proxy, method, args) -> null);
        gallery.adapter.adItems = new ArrayList<>(Arrays.asList(ad));
        // buildViewTypes must run after adItems changes, so the adapter recomputes slot positions
        // before it is notified.
        gallery.adapter.buildViewTypes();
        gallery.adapter.notifyDataSetChanged();
        // 18 filters plus two ad slots make 20: filters 0 to 8 keep their positions and filters 9
        // to 17 move up one, so filter 17 sits at position 18.
        assertEquals(20, gallery.adapter.getItemCount());
        // Position 18 is scrolled into view first, so its view holder exists when tapItem looks
        // for it.
        grid.scrollToPosition(18);
        settle();
        tapItem(grid, 18);
        gallery.findViewById(R.id.nextB).performClick();
        assertEquals(17, prefs.getInt("filterid", 0));
    }

    @Test
    public void shownAdRowStaysWhenRowsAreRebuilt() {
        start();
        View ad = row(3);
        // As onNativeAdsLoaded leaves it once an ad is filled in.
        ad.setVisibility(View.VISIBLE);
        main.onActivityResult(102, Activity.RESULT_CANCELED, null);
        // The same View object must survive the row rebuild that onActivityResult causes, keeping
        // the visibility the ad loading gave it.
        assertSame(ad, row(3));
        assertEquals(View.VISIBLE, row(3).getVisibility());
    }

    @Test
    public void displayModeDialogStoresMode() {
        start();
        row(5).performClick();
        PictureModeDialog dialog = shownDialog(PictureModeDialog.class);
        option(dialog, 1).performClick();
        // Option 1 stores pictureFullScr false, which the row shows as Full screen after settling.
        assertFalse(prefs.getBoolean("pictureFullScr", true));
        assertEquals(FrameWidgetProvider.UpdateService.packageName, lastBroadcast());
        assertFalse(dialog.isShowing());
        settle();
        assertEquals("Full screen", value(5));
    }

    @Test
    public void effectDialogStoresEffectAndNoneOnlyStopsAnimation() {
        start();
        row(6).performClick();
        EffectDialog dialog = shownDialog(EffectDialog.class);
        // The fifth effect option is hidden, so only options 0 to 3 can be picked.
        assertEquals(View.GONE, option(dialog, 4).getVisibility());
        option(dialog, 3).performClick();
        assertEquals("rotate", prefs.getString("effect", ""));
        assertTrue(prefs.getBoolean("animationOnOff", false));
        assertEquals(FrameWidgetProvider.UpdateService.packageName, lastBroadcast());
        settle();
        assertEquals("Rotate", value(6));

        row(6).performClick();
        // Option 0, None, only turns animationOnOff off and leaves the earlier effect stored.
        option(shownDialog(EffectDialog.class), 0).performClick();
        settle();
        assertFalse(prefs.getBoolean("animationOnOff", true));
        assertEquals("rotate", prefs.getString("effect", ""));
        assertEquals("None", value(6));
    }

    @Test
    public void intervalDialogStoresLabelAndInterval() {
        start();
        row(7).performClick();
        IntervalDialog dialog = shownDialog(IntervalDialog.class);
        // Option 5 is the one-minute interval, stored both as its label and as 60000 ms.
        option(dialog, 5).performClick();
        settle();
        assertEquals("1 minute", prefs.getString("changeTimeLabel", ""));
        assertEquals(60000, prefs.getInt("changeTimeInterval", 0));
        assertEquals("1 minute", value(7));
    }

    @Test
    public void backFinishesSettings() {
        start();
        // Back leaves the settings screen by finishing it.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
