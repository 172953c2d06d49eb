/*
 * Every filter reads the source into an int array with pixelsOf, rewrites each entry's RGB, and
 * passes the array to bitmapOf, which builds a fresh bitmap of the same size, so the source is not
 * written to. Filters where a channel depends only on its own old value build 256-entry lookup
 * tables once and share applyTables. Emboss, engrave and blur go through the 3x3 convolve, which
 * reads the original array and writes a separate one, so filtered neighbours never feed later
 * pixels.
 */
package com.mibemex.slideshow;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Picture filters for the widget. Each returns a new ARGB_8888 bitmap and keeps every pixel's
 * alpha; channel values are clamped to 0..255.
 */
public class ImageFilters {

    /**
     * Sets all three channels to the weighted luminance, e.g. pure red (255,0,0) becomes grey 76.
     */
    public static Bitmap applyGrayscale(Bitmap source) {
        int[] pixels = pixelsOf(source);
        for (int i = 0; i < pixels.length; i++) {
            int grey = luminance(pixels[i]);
            pixels[i] = Color.argb(Color.alpha(pixels[i]), grey, grey, grey);
        }
        return bitmapOf(pixels, source);
    }

    /**
     * Each new channel mixes all three old ones and the weights can sum above 1, so clamp matters:
     * white becomes (255, 255, 238).
     */
    public static Bitmap applySepia(Bitmap source) {
        int[] pixels = pixelsOf(source);
        for (int i = 0; i < pixels.length; i++) {
            int r = Color.red(pixels[i]), g = Color.green(pixels[i]), b = Color.blue(pixels[i]);
            pixels[i] = Color.argb(Color.alpha(pixels[i]),
                    clamp(0.393 * r + 0.769 * g + 0.189 * b),
                    clamp(0.349 * r + 0.686 * g + 0.168 * b),
                    clamp(0.272 * r + 0.534 * g + 0.131 * b));
        }
        return bitmapOf(pixels, source);
    }

    /**
     * Greys the picture, then tints the grey toward the tone colour red, green, blue (0..255) by
     * depth: 0 keeps the grey, 1 multiplies it by the tone.
     */
    public static Bitmap applyColorBalance(Bitmap source, int depth, double red, double green, double blue) {
        int[] pixels = pixelsOf(source);
        for (int i = 0; i < pixels.length; i++) {
            int grey = luminance(pixels[i]);
            pixels[i] = Color.argb(Color.alpha(pixels[i]),
                    clamp(grey + depth * (grey * red / 255 - grey)),
                    clamp(grey + depth * (grey * green / 255 - grey)),
                    clamp(grey + depth * (grey * blue / 255 - grey)));
        }
        return bitmapOf(pixels, source);
    }

    /**
     * Keeps only the colour bits that the shading colour has, channel by channel.
     */
    public static Bitmap applyShading(Bitmap source, int shadingColor) {
        int[] pixels = pixelsOf(source);
        for (int i = 0; i < pixels.length; i++) {
            // The AND never touches alpha. E.g. shading colour 0xFF00FF00 zeroes red and blue and
            // leaves green as it was.
            pixels[i] = (pixels[i] & 0xFF000000) | (pixels[i] & shadingColor & 0x00FFFFFF);
        }
        return bitmapOf(pixels, source);
    }

    public static Bitmap applyInvert(Bitmap source) {
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            // Maps 0 to 255 and 255 to 0; the same table serves all three channels.
            table[v] = 255 - v;
        }
        return applyTables(source, table, table, table);
    }

    /**
     * Multiplies each channel by its factor.
     */
    public static Bitmap applyColorScale(Bitmap source, double red, double green, double blue) {
        int[][] tables = new int[3][256];
        double[] factors = {red, green, blue};
        for (int c = 0; c < 3; c++) {
            for (int v = 0; v < 256; v++) {
                // Example: factor 1.5 maps 200 to 300, clamped to 255; factor 0.5 maps 101 to
                // 50.5, which clamp truncates to 50.
                tables[c][v] = clamp(v * factors[c]);
            }
        }
        return applyTables(source, tables[0], tables[1], tables[2]);
    }

    /**
     * Gamma per channel: a value v becomes 255 * (v / 255)^(1 / gamma), so a gamma below 1 darkens.
     */
    public static Bitmap applyGamma(Bitmap source, double red, double green, double blue) {
        int[][] tables = new int[3][256];
        double[] gammas = {red, green, blue};
        for (int c = 0; c < 3; c++) {
            for (int v = 0; v < 256; v++) {
                // Adding 0.5 before clamp's truncation rounds to nearest. E.g. gamma 2 maps 64 to
                // 128.
                tables[c][v] = clamp(255 * Math.pow(v / 255.0, 1 / gammas[c]) + 0.5);
            }
        }
        return applyTables(source, tables[0], tables[1], tables[2]);
    }

    /**
     * Rounds each channel to the nearest of levels evenly spaced values from 0 to 255.
     */
    public static Bitmap applyPosterize(Bitmap source, int levels) {
        int[] table = new int[256];
        // Example: levels 3 gives step 127.5, so 64 rounds to one step and becomes 127. With
        // levels 1 the step is infinite and every entry ends up 0.
        double step = 255.0 / (levels - 1);
        for (int v = 0; v < 256; v++) {
            table[v] = clamp(Math.round(v / step) * step);
        }
        return applyTables(source, table, table, table);
    }

    /**
     * Boosts one channel (1 red, 2 green, 3 blue) by percent: 0.5 makes it one and a half times.
     */
    public static Bitmap applyModeFilter(Bitmap source, int channel, float percent) {
        int[] same = new int[256];
        int[] boosted = new int[256];
        for (int v = 0; v < 256; v++) {
            same[v] = v;
            // Example: percent 0.5 maps 200 to 300, clamped to 255. A channel outside 1..3 boosts
            // nothing and returns a plain copy.
            boosted[v] = clamp(v * (1 + percent));
        }
        return applyTables(source, channel == 1 ? boosted : same, channel == 2 ? boosted : same, channel == 3 ? boosted : same);
    }

    /**
     * Adds value to every channel.
     */
    public static Bitmap applyBrightness(Bitmap source, int value) {
        int[] table = new int[256];
        for (int v = 0; v < 256; v++) {
            // A negative value darkens, e.g. -50 maps 30 to 0 and 200 to 150.
            table[v] = clamp(v + value);
        }
        return applyTables(source, table, table, table);
    }

    public static Bitmap applyEmboss(Bitmap source) {
        // The weights sum to 0, so flat areas land on the offset 128 and edges push away from it.
        return convolve(source, new int[]{-1, -1, 0, -1, 0, 1, 0, 1, 1}, 1, 128);
    }

    public static Bitmap applyEngrave(Bitmap source) {
        // The weights sum to 0 as well, so flat areas become 95.
        return convolve(source, new int[]{-2, 0, 0, 0, 2, 0, 0, 0, 0}, 1, 95);
    }

    public static Bitmap applyBlur(Bitmap source) {
        // The weights sum to the divisor 16, so a flat area keeps its colour.
        return convolve(source, new int[]{1, 2, 1, 2, 4, 2, 1, 2, 1}, 16, 0);
    }

    /**
     * Each channel becomes the 3x3 neighbourhood weighted by kernel (row by row), divided by
     * divisor, plus offset. Pixels past the edge repeat the edge.
     */
    private static Bitmap convolve(Bitmap source, int[] kernel, int divisor, int offset) {
        int width = source.getWidth(), height = source.getHeight();
        int[] pixels = pixelsOf(source);
        int[] result = new int[pixels.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int r = 0, g = 0, b = 0;
                for (int k = 0; k < 9; k++) {
                    // k % 3 and k / 3 walk the offsets -1..1 across and then down. The min and max
                    // clamp to the edge, so at x = 0 the left column rereads column 0.
                    int nx = Math.min(width - 1, Math.max(0, x + k % 3 - 1));
                    int ny = Math.min(height - 1, Math.max(0, y + k / 3 - 1));
                    int pixel = pixels[ny * width + nx];
                    r += kernel[k] * Color.red(pixel);
                    g += kernel[k] * Color.green(pixel);
                    b += kernel[k] * Color.blue(pixel);
                }
                result[y * width + x] = Color.argb(Color.alpha(pixels[y * width + x]),
                        clamp(r / divisor + offset), clamp(g / divisor + offset), clamp(b / divisor + offset));
            }
        }
        return bitmapOf(result, source);
    }

    private static Bitmap applyTables(Bitmap source, int[] red, int[] green, int[] blue) {
        int[] pixels = pixelsOf(source);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            // Each channel value 0..255 indexes its table directly, so every table must hold 256
            // entries.
            pixels[i] = Color.argb(Color.alpha(pixel), red[Color.red(pixel)], green[Color.green(pixel)], blue[Color.blue(pixel)]);
        }
        return bitmapOf(pixels, source);
    }

    private static int luminance(int pixel) {
        return clamp(0.299 * Color.red(pixel) + 0.587 * Color.green(pixel) + 0.114 * Color.blue(pixel));
    }

    private static int clamp(double value) {
        // Truncates rather than rounds, e.g. 76.9 becomes 76.
        return value < 0 ? 0 : value > 255 ? 255 : (int) value;
    }

    private static int[] pixelsOf(Bitmap source) {
        int[] pixels = new int[source.getWidth() * source.getHeight()];
        // The stride equals the width, so pixel (x, y) sits at y * width + x, the indexing
        // convolve relies on.
        source.getPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return pixels;
    }

    private static Bitmap bitmapOf(int[] pixels, Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());
        return result;
    }
}
