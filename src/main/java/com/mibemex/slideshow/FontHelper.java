/*
 * Lazily created singleton. The synchronized getInstance hands every caller the one sans-serif
 * normal typeface built in the private constructor.
 */
package com.mibemex.slideshow;

import android.content.Context;
import android.graphics.Typeface;

/**
 * Holds the app's one typeface, created once and shared by every screen.
 */
public class FontHelper {

    private static FontHelper instance;
    private final Typeface typeface;

    private FontHelper() {
        typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    }

    public synchronized static FontHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FontHelper();
        }
        return instance;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
