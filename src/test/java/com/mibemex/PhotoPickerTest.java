/*
 * Robolectric tests of the photo picker. Fake images are put into MediaStore through TestMedia,
 * and the picker is reached either the way the app reaches it or opened directly. Grid taps are
 * then checked against the counter, the stored selection and adapter positions. PrefsStore's
 * singleton is cleared by reflection at the start of each test so preferences from another test
 * are not reused. The grid lists the latest added photo first, so the last photo added sits at the
 * lowest photo position.
 */
package com.mibemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.mibemex.slideshow.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import me.crosswall.photo.pick.adapter.PhotoAdapter;
import me.crosswall.photo.pick.views.CustomPickPhotoView;

@RunWith(RobolectricTestRunner.class)
public class PhotoPickerTest {

    /**
     * Clicks the item view bound at that adapter position. The holder must already be laid out,
     * hence the looper idling before taps.
     */
    private static void tapPhoto(CustomPickPhotoView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * Opens the picker the way the settings screen's intent names it, with its window focused.
     */
    private static GalleryActivity open(Intent intent) {
        // Fails early if the captured intent names another activity.
        assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
        // The activity gets a copy, leaving the pick intent untouched for the reopen later in the
        // test.
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, new Intent(intent)).setup().windowFocusChanged(true).get();
        // Advances the main looper clock 100 ms, running what was posted in that time, such as the
        // grid's layout.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return gallery;
    }

    @Test
    public void picturesArePickedFromTheDeviceGrid() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(PrefsStore.class, "instance", null);
        TestMedia.install();
        String first = TestMedia.addPhoto("Camera", 0xFFFF0000, 4, 4);
        String second = TestMedia.addPhoto("Camera", 0xFF00FF00, 4, 4);
        TestMedia.addPhoto("Camera", 0xFF0000FF, 4, 4);
        // Granted before MainActivity starts, so the flow below runs with storage permission held.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((LinearLayout) main.findViewById(R.id.containerL)).getChildAt(0).performClick();
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.containerL)).getChildAt(0).performClick();
        // Tapping the main screen's first row, then the first row of the dialog it opens, starts
        // the picker for a result; that intent is captured here and reused below.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;

        GalleryActivity gallery = open(pick);
        CustomPickPhotoView grid = (CustomPickPhotoView) gallery.findViewById(R.id.gridGallery);
        TextView counter = (TextView) gallery.findViewById(R.id.counter);
        // Three photos with no extra items, in four columns.
        assertEquals(3, grid.getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // Newest first: position 0 is the blue photo and position 2 is first.
        tapPhoto(grid, 0);
        tapPhoto(grid, 2);
        assertEquals("2", counter.getText().toString());
        // Tapping a selected photo again deselects it.
        tapPhoto(grid, 0);
        assertEquals("1", counter.getText().toString());
        gallery.findViewById(R.id.clearAllContainer).performClick();
        assertEquals("0", counter.getText().toString());
        // With nothing selected, Next only toasts and leaves the picker open.
        gallery.findViewById(R.id.nextB).performClick();
        assertEquals(app.getString(R.string.min_photo_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(gallery.isFinishing());

        // Idled again so the grid has settled after the clear before the next taps.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        tapPhoto(grid, 1);
        tapPhoto(grid, 2);
        gallery.findViewById(R.id.nextB).performClick();
        // Saved in tap order: position 1 is second and position 2 is first.
        assertEquals(Arrays.asList(second, first), PrefsStore.getInstance(app).getStringList("selectedpicture"));
        assertTrue(PrefsStore.getInstance(app).getBoolean("picoralbum", false));
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // Only the action of the latest broadcast is checked.
        assertEquals(FrameWidgetProvider.UpdateService.packageName, shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertTrue(gallery.isFinishing());

        // A fresh picker from the same intent must read the saved selection back, with its order,
        // marks and counter.
        GalleryActivity again = open(pick);
        CustomPickPhotoView regrid = (CustomPickPhotoView) again.findViewById(R.id.gridGallery);
        assertEquals(Arrays.asList(second, first), regrid.getSelectedImages());
        assertTrue(regrid.findViewHolderForAdapterPosition(1).itemView.isSelected());
        assertEquals("2", ((TextView) again.findViewById(R.id.counter)).getText().toString());
    }

    @Test
    public void extraItemsComeBeforeThePhotos() throws Exception {
        ReflectionHelpers.setStaticField(PrefsStore.class, "instance", null);
        TestMedia.install();
        String first = TestMedia.addPhoto("Camera", 0xFFFF0000, 4, 4);
        String second = TestMedia.addPhoto("Camera", 0xFF00FF00, 4, 4);
        String third = TestMedia.addPhoto("Camera", 0xFF0000FF, 4, 4);
        // Opened directly with an explicit intent, not through the main screen.
        GalleryActivity gallery = open(new Intent(RuntimeEnvironment.getApplication(), GalleryActivity.class));
        CustomPickPhotoView grid = (CustomPickPhotoView) gallery.findViewById(R.id.gridGallery);
        PhotoAdapter adapter = (PhotoAdapter) grid.getAdapter();
        // An extra item is placed before the photos, so after the rebuild every photo moves one
        // position down.
        adapter.extraItems.add(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        adapter.rebuildItems();
        adapter.notifyDataSetChanged();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(4, adapter.getItemCount());
        // Position 1 is now the newest photo (third) and position 3 the oldest (first).
        tapPhoto(grid, 1);
        tapPhoto(grid, 3);
        assertEquals(Arrays.asList(third, first), grid.getSelectedImages());

        // The returned position counts the extra item, so second is found at 2.
        assertEquals(2, adapter.selectPhoto(second));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(grid.findViewHolderForAdapterPosition(2).itemView.isSelected());

        // Only the photos are dropped; the extra item stays, leaving a count of one.
        adapter.clearPhotos();
        assertEquals(1, adapter.getItemCount());
    }
}
