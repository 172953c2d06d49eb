/*
 * Checks ImageFilters, BitmapLoader, AutoResizeTextView and PrefsStore lists against exact,
 * hand-worked values, using native graphics so that pixels and text widths are real. Most filters
 * get a one-colour picture of 200, 100, 50, and their result is read at one pixel.
 */
package com.mibemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.mibemex.customComponents.AutoResizeTextView;
import com.mibemex.slideshow.BitmapLoader;
import com.mibemex.slideshow.ImageFilters;
import com.mibemex.slideshow.PrefsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules the widget's pictures and the screens' text rest on, with real pixels and fonts.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SlideshowRulesTest {

    private static Bitmap solid(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static void assertRgb(int r, int g, int b, Bitmap bitmap) {
        // Reading only the top-left pixel is enough for one-colour input; Color.rgb also demands
        // full alpha.
        int pixel = bitmap.getPixel(0, 0);
        assertEquals(Color.rgb(r, g, b), pixel);
    }

    @Test
    public void colourFiltersFollowTheirRules() {
        Bitmap source = solid(Color.rgb(200, 100, 50), 2, 2);
        // 124 is 0.299·200 + 0.587·100 + 0.114·50 = 124.2 cut to a whole number, and sepia's 164,
        // 146, 114 are likewise weighted channel sums cut down.
        assertRgb(124, 124, 124, ImageFilters.applyGrayscale(source));
        assertRgb(164, 146, 114, ImageFilters.applySepia(source));
        // Invert is 255 minus each channel, and a scale of 0.5 halves 200, 100, 50.
        assertRgb(55, 155, 205, ImageFilters.applyInvert(source));
        assertRgb(100, 50, 25, ImageFilters.applyColorScale(source, 0.5, 0.5, 0.5));
        // Gamma 0.6 matches 255·(c/255)^(1/0.6) rounded: 200 gives about 170.1, 100 gives 53.6 and
        // 50 gives 16.9.
        assertRgb(170, 54, 17, ImageFilters.applyGamma(source, 0.6, 0.6, 0.6));
        assertRgb(191, 127, 63, ImageFilters.applyPosterize(source, 5));
        // Shading keeps a channel only where the shade colour has it: green 0xFF keeps 100, while
        // red and blue drop to 0.
        assertRgb(0, 100, 0, ImageFilters.applyShading(source, 0xFF00FF00));
        // Mode 1 raises only red and mode 3 only blue, here both up to the 255 limit.
        assertRgb(255, 100, 50, ImageFilters.applyModeFilter(source, 1, 0.5f));
        assertRgb(200, 100, 255, ImageFilters.applyModeFilter(source, 3, 6.7f));
        // Brightness adds 100 and clamps, so 300 becomes 255.
        assertRgb(255, 200, 150, ImageFilters.applyBrightness(source, 100));
        // Mode 1 colour balance scales the grey 124 by 255/255, 0/255 and 128/255, giving 124, 0
        // and 62; mode 0 leaves plain grey.
        assertRgb(124, 0, 62, ImageFilters.applyColorBalance(source, 1, 255, 0, 128));
        assertRgb(124, 124, 124, ImageFilters.applyColorBalance(source, 0, 255, 0, 128));
        // Inverting keeps alpha, so half-transparent white stays at alpha 0x80.
        assertEquals(0x80, Color.alpha(ImageFilters.applyInvert(solid(0x80FFFFFF, 1, 1)).getPixel(0, 0)));
    }

    @Test
    public void neighbourhoodFiltersFollowTheirKernels() {
        Bitmap flat = solid(Color.rgb(200, 100, 50), 3, 3);
        // A flat picture has no edges, so emboss and engrave give flat grey and blur leaves it
        // unchanged.
        assertRgb(128, 128, 128, ImageFilters.applyEmboss(flat));
        assertRgb(95, 95, 95, ImageFilters.applyEngrave(flat));
        assertRgb(200, 100, 50, ImageFilters.applyBlur(flat));

        // One white pixel between black ones: after blurring it keeps about half its value, 127,
        // and passes about a quarter, 63, to its neighbour.
        Bitmap line = solid(Color.BLACK, 3, 1);
        line.setPixel(1, 0, Color.WHITE);
        Bitmap blurred = ImageFilters.applyBlur(line);
        assertEquals(Color.rgb(63, 63, 63), blurred.getPixel(0, 0));
        assertEquals(Color.rgb(127, 127, 127), blurred.getPixel(1, 0));
    }

    @Test
    public void bitmapLoaderDecodesNoLargerThanNeeded() throws Exception {
        // A 1000 x 600 picture requested at 250 x 250 comes back at half size, 500 x 300; a
        // quarter, 250 x 150, would fall under the requested height.
        String path = TestMedia.savePicture("Large", solid(Color.RED, 1000, 600));
        Bitmap loaded = BitmapLoader.loadBitmap(path, 250, 250);
        assertEquals(500, loaded.getWidth());
        assertEquals(300, loaded.getHeight());
        assertEquals(Color.RED, loaded.getPixel(10, 10));

        File notAPicture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.txt");
        try (FileWriter writer = new FileWriter(notAPicture)) {
            writer.write("not a picture");
        }
        // A file that is not a picture gives null rather than an exception.
        assertNull(BitmapLoader.loadBitmap(notAPicture.getPath(), 250, 250));
    }

    @Test
    public void autoResizeTextShrinksToFitAndGrowsBack() {
        AutoResizeTextView text = new AutoResizeTextView(RuntimeEnvironment.getApplication());
        text.setTextSize(android.util.TypedValue.COMPLEX_UNIT_PX, 40);
        text.setMaxLines(1);
        text.setText("A much longer title than fits");
        // In a 200 x 60 box on one line, the long text must shrink below 40 px until it fits the
        // width; short text then gets back the size first set.
        text.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        text.layout(0, 0, 200, 60);
        assertTrue(text.getTextSize() < 40);
        assertTrue(text.getPaint().measureText(text.getText().toString()) <= 200);
        text.setText("Short");
        assertEquals(40, text.getTextSize(), 0);
    }

    @Test
    public void storedListReplacesTheLongerOne() {
        ReflectionHelpers.setStaticField(PrefsStore.class, "instance", null);
        PrefsStore prefs = PrefsStore.getInstance(RuntimeEnvironment.getApplication());
        prefs.putStringList("selectedpicture", new ArrayList<>(Arrays.asList("a", "b", "c")));
        prefs.putStringList("selectedpicture", new ArrayList<>(Arrays.asList("d")));
        assertEquals(Arrays.asList("d"), prefs.getStringList("selectedpicture"));
        // Besides the read-back, the keys selectedpicture1 and selectedpicture2 must not remain
        // from the longer list.
        assertTrue(!prefs.contains("selectedpicture1") && !prefs.contains("selectedpicture2"));
    }
}
