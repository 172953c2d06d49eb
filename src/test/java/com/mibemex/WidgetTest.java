/*
 * Exercises the home-screen widget through ShadowAppWidgetManager: addWidget creates and updates
 * widget views, and FrameWidgetProvider.UpdateService redraws them on its broadcast and on alarm
 * ticks. WidgetService's RemoteViewsFactory is driven in the order a flipper's host calls it:
 * onCreate, onDataSetChanged, getItemId, then getViewAt. Settings reach both renderers only
 * through PrefsStore, which setUp recreates, and pictures come from TestMedia. The filter checks
 * compare every filter id's output with the ImageFilters call each renderer is expected to make;
 * ids 2, 3 and 17 differ between the two renderers.
 */
package com.mibemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.animation.ObjectAnimator;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.CoolImageWidget.FunStudioPhotoApps.R;
import com.mibemex.slideshow.BitmapLoader;
import com.mibemex.slideshow.ImageFilters;
import com.mibemex.slideshow.PrefsStore;
import com.mibemex.widget.WidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

    Application app;
    ShadowAppWidgetManager home;
    PrefsStore prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The shadow manager creates widget ids and keeps the view each widget shows.
        home = shadowOf(AppWidgetManager.getInstance(app));
        ReflectionHelpers.setStaticField(PrefsStore.class, "instance", null);
        prefs = PrefsStore.getInstance(app);
        // rotationCounter is static, so it is set to 0 whatever earlier tests left in it.
        FrameWidgetProvider.UpdateService.rotationCounter = 0;
    }

    private void idle() {
        // Runs every task queued on the main looper, including delivery of broadcasts sent with
        // sendBroadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addingWidgetBindsEffectLayoutAndStartsService() {
        // Every effect EffectDialog stores, with what its flipper's in-animation moves and where from.
        Object[][] effects = {{"left_to_right", "translationX", -500f}, {"right_to_left", "translationX", 500f},
                {"rotate", "rotationY", -90f}, {"fade", "alpha", 0f}, {"scale", "scaleX,scaleY", 0f}};
        for (Object[] effect : effects) {
            prefs.putString("effect", (String) effect[0]);
            AdapterViewFlipper flipper = home.getViewFor(addWidget()).findViewById(R.id.viewFlipper);
            // The in-animation is cloned and set to fraction 0, so its starting value can be read
            // without touching the widget's own animator.
            ObjectAnimator in = ((ObjectAnimator) flipper.getInAnimation()).clone();
            in.setCurrentFraction(0);
            assertEquals(effect[1], in.getPropertyName());
            assertEquals(effect[2], in.getAnimatedValue());
            // The adapter offers two views for the flipper to alternate between.
            assertEquals(2, flipper.getAdapter().getCount());
            // Each update starts the update service again.
            assertEquals(FrameWidgetProvider.UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        }
    }

    @Test
    public void enablingStartsTheServiceAndDisablingStopsIt() {
        // Enabling the first widget starts UpdateService, and disabling the last stops it.
        new FrameWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED));
        assertEquals(FrameWidgetProvider.UpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        new FrameWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED));
        assertEquals(FrameWidgetProvider.UpdateService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void settingsChangeRedrawsEveryWidget() {
        int[] ids = {addWidget(), addWidget()};
        // The service must exist before the broadcast below can redraw the widgets.
        Robolectric.buildService(FrameWidgetProvider.UpdateService.class).create();
        prefs.putBoolean("bgchorres", true);
        prefs.putString("bgch", "#FF1E88E5");
        prefs.putInt("frameres", R.drawable.frame2);
        prefs.putBoolean("pictureFullScr", true);
        // One broadcast repaints both widgets with the colour parsed from the #AARRGGBB string,
        // frame2 and the glass, and shows the info text because no pictures are selected.
        app.sendBroadcast(new Intent(FrameWidgetProvider.UpdateService.packageName));
        idle();
        for (int id : ids) {
            View widget = home.getViewFor(id);
            assertEquals(0xFF1E88E5, ((ColorDrawable) widget.findViewById(R.id.rootlayout).getBackground()).getColor());
            assertEquals(R.drawable.frame2, shadowOf(((ImageView) widget.findViewById(R.id.framePreview)).getDrawable()).getCreatedFromResId());
            assertEquals(View.VISIBLE, widget.findViewById(R.id.glass).getVisibility());
            assertEquals(View.VISIBLE, widget.findViewById(R.id.infoTextView).getVisibility());
        }
    }

    /**
     * A widget on the home screen: Robolectric's widget view, inside the host view a launcher
     * gives every widget, then updated as the launcher does when it adds one.
     */
    private int addWidget() {
        // The update that follows applies the stored effect, as
        // addingWidgetBindsEffectLayoutAndStartsService checks.
        int id = home.createWidget(FrameWidgetProvider.class, R.layout.frame_widget_provider_fade);
        new AppWidgetHostView(app).addView(home.getViewFor(id));
        new FrameWidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        return id;
    }

    private Bitmap shownPicture(int widgetId, int imageId) {
        // Reads the bitmap that the widget's ImageView shows; it throws ClassCastException if the
        // view holds another kind of drawable.
        return ((BitmapDrawable) ((ImageView) home.getViewFor(widgetId).findViewById(imageId)).getDrawable()).getBitmap();
    }

    private static int[] pixels(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Copies all pixels row by row, with a stride equal to the width, for whole-picture
        // comparisons.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return pixels;
    }

    @Test
    public void stillModeTickShowsNextPictureWrappingRoundAndSetsAlarmAgain() throws Exception {
        TestMedia.install();
        // Red and blue 40 x 30 photos; filter 2 inverts in FrameWidgetProvider, so red shows as
        // cyan 0xFF00FFFF and blue as yellow 0xFFFFFF00.
        prefs.putStringList("selectedpicture", new ArrayList<>(Arrays.asList(
                TestMedia.addPhoto("Beach", 0xFFFF0000, 40, 30), TestMedia.addPhoto("Beach", 0xFF0000FF, 40, 30))));
        prefs.putBoolean("animationOnOff", false);
        prefs.putBoolean("pictureFullScr", false);
        prefs.putInt("filterid", 2);
        prefs.putInt("changeTimeInterval", 5000);
        prefs.putBoolean("bgchorres", false);
        prefs.putInt("bgch", R.drawable.bg1);
        int id = addWidget();
        Robolectric.buildService(FrameWidgetProvider.UpdateService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Creating the service schedules exactly one alarm for the next tick.
        assertEquals(1, alarms.getScheduledAlarms().size());

        app.sendBroadcast(new Intent(FrameWidgetProvider.UpdateService.packageName));
        idle();
        // With animation off, the flipper and info text are hidden and the picture is drawn in
        // imageFullScreen, while imageFirst stays hidden.
        assertEquals(View.GONE, home.getViewFor(id).findViewById(R.id.viewFlipper).getVisibility());
        assertEquals(View.GONE, home.getViewFor(id).findViewById(R.id.infoTextView).getVisibility());
        assertEquals(View.GONE, home.getViewFor(id).findViewById(R.id.imageFirst).getVisibility());
        assertEquals(0xFF00FFFF, shownPicture(id, R.id.imageFullScreen).getPixel(5, 5));
        assertEquals(R.drawable.bg1, shadowOf(home.getViewFor(id).findViewById(R.id.rootlayout).getBackground()).getCreatedFromResId());

        // Each alarm tick moves on one picture, blue giving yellow and then red again giving cyan
        // as the list wraps, and sets exactly one alarm again.
        int[] expected = {0xFFFFFF00, 0xFF00FFFF};
        for (int color : expected) {
            alarms.getNextScheduledAlarm().operation.send();
            idle();
            assertEquals(color, shownPicture(id, R.id.imageFullScreen).getPixel(5, 5));
            assertEquals(1, alarms.getScheduledAlarms().size());
        }

        // An empty selection brings back the info text without any toast.
        prefs.putStringList("selectedpicture", new ArrayList<String>());
        app.sendBroadcast(new Intent(FrameWidgetProvider.UpdateService.packageName));
        idle();
        assertEquals(View.VISIBLE, home.getViewFor(id).findViewById(R.id.infoTextView).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void animatedModeTickShowsFlippersNextView() throws Exception {
        TestMedia.install();
        prefs.putStringList("selectedpicture", new ArrayList<>(Arrays.asList(TestMedia.addPhoto("Beach", 0xFFFF0000, 40, 30))));
        prefs.putBoolean("animationOnOff", true);
        int id = addWidget();
        Robolectric.buildService(FrameWidgetProvider.UpdateService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        AdapterViewFlipper flipper = home.getViewFor(id).findViewById(R.id.viewFlipper);
        int shown = flipper.getDisplayedChild();
        alarms.getNextScheduledAlarm().operation.send();
        idle();
        // The flipper is fetched again because the tick replaces the widget's view; the shown
        // child moves on by one, modulo the two views.
        flipper = home.getViewFor(id).findViewById(R.id.viewFlipper);
        assertEquals(View.VISIBLE, flipper.getVisibility());
        assertEquals((shown + 1) % 2, flipper.getDisplayedChild());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void screenOffCancelsAlarmAndScreenOnSetsIt() {
        Robolectric.buildService(FrameWidgetProvider.UpdateService.class).create();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        // Screen off cancels the pending alarm, and screen on schedules it again.
        assertNull(alarms.getNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertNotNull(alarms.getNextScheduledAlarm());
    }

    private static Bitmap viewsPicture(RemoteViews views) {
        // Inflates the RemoteViews into a real view, so the bitmap set on imageAnimationFirst can
        // be read.
        View view = views.apply(RuntimeEnvironment.getApplication(), null);
        return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.imageAnimationFirst)).getDrawable()).getBitmap();
    }

    private static RemoteViewsService.RemoteViewsFactory newFactory() {
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(WidgetService.class).create().get()
                .onGetViewFactory(new Intent());
        // onCreate is called by hand, as the widget host would call it before asking for data.
        factory.onCreate();
        return factory;
    }

    @Test
    public void animatedViewsMoveThroughFirstSelectedAlbum() throws Exception {
        TestMedia.install();
        TestMedia.addPhoto("Beach", 0xFFFF0000, 40, 30);
        TestMedia.addPhoto("Home", 0xFF0000FF, 40, 30);
        TestMedia.addPhoto("Beach", 0xFF00FF00, 40, 30);
        prefs.putBoolean("picoralbum", false);
        prefs.putStringList("selectedalbums", new ArrayList<>(Arrays.asList("id-Beach", "id-Home")));
        prefs.putBoolean("pictureFullScr", false);
        RemoteViewsService.RemoteViewsFactory factory = newFactory();
        // Only Beach, the first selected album, is shown: its red and green photos alternate and
        // wrap back to red, and Home's blue never appears.
        int[] expected = {0xFFFF0000, 0xFF00FF00, 0xFFFF0000};
        for (int i = 0; i < expected.length; i++) {
            // onDataSetChanged and getItemId come before getViewAt in every round, with the
            // position alternating between 0 and 1.
            factory.onDataSetChanged();
            factory.getItemId(i % 2);
            RemoteViews views = factory.getViewAt(i % 2);
            assertEquals(R.layout.image_layout, views.getLayoutId());
            assertEquals(expected[i], viewsPicture(views).getPixel(3, 3));
        }
        // pictureFullScr is read when getViewAt runs, so the layout switches without a data
        // refresh.
        prefs.putBoolean("pictureFullScr", true);
        assertEquals(R.layout.image_fullscreen_layout, factory.getViewAt(1).getLayoutId());
    }

    @Test
    public void animatedViewsShowChangedPictureAtTheSamePosition() throws Exception {
        TestMedia.install();
        String red = TestMedia.addPhoto("Beach", 0xFFFF0000, 40, 30);
        String blue = TestMedia.addPhoto("Beach", 0xFF0000FF, 40, 30);
        String green = TestMedia.addPhoto("Beach", 0xFF00FF00, 40, 30);
        prefs.putBoolean("pictureFullScr", false);
        // The only picture, replaced by another; then two pictures, asked for at the same position.
        Object[][] steps = {{Arrays.asList(red), 0, 0xFFFF0000}, {Arrays.asList(blue), 1, 0xFF0000FF},
                {Arrays.asList(red, green), 1, 0xFFFF0000}};
        RemoteViewsService.RemoteViewsFactory factory = newFactory();
        for (Object[] step : steps) {
            prefs.putStringList("selectedpicture", new ArrayList<>((java.util.List<String>) step[0]));
            factory.onDataSetChanged();
            factory.getItemId((Integer) step[1]);
            // Each round replaces the selection and refreshes before asking at the given position,
            // so the view reflects the new list rather than the previous one.
            assertEquals(step[2], viewsPicture(factory.getViewAt((Integer) step[1])).getPixel(3, 3));
        }
    }

    /**
     * The filter each id names, in FrameWidgetProvider and in WidgetService.
     */
    private static final Map<Integer, Function<Bitmap, Bitmap>> COMMON = new HashMap<>();
    static {
        COMMON.put(1, ImageFilters::applyGrayscale);
        COMMON.put(4, b -> ImageFilters.applyColorScale(b, 0.5, 0.5, 0.5));
        COMMON.put(5, b -> ImageFilters.applyGamma(b, 0.6, 0.6, 0.6));
        COMMON.put(6, b -> ImageFilters.applyPosterize(b, 5));
        COMMON.put(7, b -> ImageFilters.applyShading(b, 0xFFFF0000));
        COMMON.put(8, b -> ImageFilters.applyShading(b, 0xFF00FF00));
        COMMON.put(9, b -> ImageFilters.applyShading(b, 0xFF0000FF));
        COMMON.put(10, b -> ImageFilters.applyShading(b, 0xFFFFFF00));
        COMMON.put(11, b -> ImageFilters.applyShading(b, 0xFFFF00FF));
        COMMON.put(12, b -> ImageFilters.applyModeFilter(b, 2, 0.5f));
        COMMON.put(13, b -> ImageFilters.applyBrightness(b, 50));
        COMMON.put(14, b -> ImageFilters.applyModeFilter(b, 3, 6.7f));
        COMMON.put(15, b -> ImageFilters.applyColorBalance(b, 1, 100.0, 80.0, 200.0));
        COMMON.put(16, ImageFilters::applyEngrave);
    }

    /**
     * For ids 2, 3 and 17 the still widget uses invert, emboss and blur, and WidgetService uses
     * sepia, invert and emboss; an unknown id gives null.
     */
    private static Function<Bitmap, Bitmap> filterOf(int id, boolean widgetService) {
        switch (id) {
            case 2:
                return widgetService ? ImageFilters::applySepia : ImageFilters::applyInvert;
            case 3:
                return widgetService ? ImageFilters::applyInvert : ImageFilters::applyEmboss;
            case 17:
                return widgetService ? ImageFilters::applyEmboss : ImageFilters::applyBlur;
            default:
                return COMMON.get(id);
        }
    }

    private static String twoColourPicture() throws Exception {
        // Two halves of different colours give the neighbourhood filters an edge to change, since
        // blur leaves a flat picture as it is.
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 100, 50));
        for (int y = 0; y < 8; y++) {
            for (int x = 4; x < 8; x++) {
                picture.setPixel(x, y, Color.rgb(20, 60, 220));
            }
        }
        return TestMedia.savePicture("Filters", picture);
    }

    @Test
    public void eachFilterIdChangesPicturesInBothRenderers() throws Exception {
        String path = twoColourPicture();
        // An 8 x 8 picture requested at 250 x 250 is decoded at full size, so reference and
        // rendered pictures have equal pixel counts.
        int[] source = pixels(BitmapLoader.loadBitmap(path, 250, 250));
        prefs.putStringList("selectedpicture", new ArrayList<>(Arrays.asList(path)));
        prefs.putBoolean("animationOnOff", false);
        int id = addWidget();
        Robolectric.buildService(FrameWidgetProvider.UpdateService.class).create();
        // For each id, the still widget is redrawn by broadcast and a new factory renders the
        // animated view; both must equal the expected filter on a fresh decode and differ from the
        // source.
        for (int filterId = 1; filterId <= 17; filterId++) {
            prefs.putInt("filterid", filterId);
            app.sendBroadcast(new Intent(FrameWidgetProvider.UpdateService.packageName));
            idle();
            int[] still = pixels(shownPicture(id, R.id.imageFirst));
            assertArrayEquals("still, filter " + filterId,
                    pixels(filterOf(filterId, false).apply(BitmapLoader.loadBitmap(path, 250, 250))), still);
            assertFalse(Arrays.equals(source, still));

            RemoteViewsService.RemoteViewsFactory factory = newFactory();
            factory.onDataSetChanged();
            factory.getItemId(0);
            int[] animated = pixels(viewsPicture(factory.getViewAt(0)));
            assertArrayEquals("animated, filter " + filterId,
                    pixels(filterOf(filterId, true).apply(BitmapLoader.loadBitmap(path, 250, 250))), animated);
            assertFalse(Arrays.equals(source, animated));
        }
    }
}
