/*
 * A single static helper that wraps a path in a Uri with a chosen scheme.
 */
package me.crosswall.photo.pick.util;

import android.net.Uri;

public class UriUtils {

    /**
     * The path as a Uri of the given scheme with an empty authority, e.g. file:///sdcard/a.jpg.
     */
    public static Uri toUri(String path, String scheme) {
        return new Uri.Builder().scheme(scheme).authority("").path(path).build();
    }
}
