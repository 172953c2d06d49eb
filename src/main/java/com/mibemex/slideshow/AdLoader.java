/*
 * Lazily creates one shared instance. Its init stores the given context and preferences in
 * package-visible fields, and a later init replaces both.
 */
package com.mibemex.slideshow;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Process-wide holder of the context and preferences that MainActivity hands over at start.
 */
public class AdLoader {

    private static AdLoader instance;
    Context context;
    SharedPreferences prefs;

    public synchronized static AdLoader getInstance() {
        if (instance == null) {
            instance = new AdLoader();
        }
        return instance;
    }

    public void init(Context context, SharedPreferences prefs) {
        this.context = context;
        this.prefs = prefs;
    }
}
