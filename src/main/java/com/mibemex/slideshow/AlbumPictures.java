/*
 * Both methods query MediaStore's external images table. getAlbums yields the bucket ids, and
 * getPictures takes one of those ids back to list that bucket's file paths. A null cursor gives an
 * empty list in either case.
 */
package com.mibemex.slideshow;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.mibemex.model.AlbumItem;

import java.util.ArrayList;

/**
 * The device's photo albums, read from MediaStore. An album's value is its bucket id.
 */
public class AlbumPictures {

    /**
     * One item per album, in album-name order, titled with the album's name.
     */
    public static ArrayList<AlbumItem> getAlbums(Context context) {
        ArrayList<AlbumItem> albums = new ArrayList<AlbumItem>();
        ArrayList<String> values = new ArrayList<String>();
        // Column 0 is the bucket id and column 1 its display name; the loop below reads them by
        // these indices.
        String[] projection = new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String value = cursor.getString(0);
                // Rows come one per image, so a bucket repeats once per photo. values keeps the
                // ids already seen, so only a bucket's first row makes an item, and rows with a
                // null id are dropped.
                if (value != null && !values.contains(value)) {
                    values.add(value);
                    albums.add(new AlbumItem(cursor.getString(1), value));
                }
            }
            cursor.close();
        }
        return albums;
    }

    /**
     * The file paths of the photos in the album whose value is given, oldest first.
     */
    public static ArrayList<String> getPictures(Context context, String value) {
        ArrayList<String> pictures = new ArrayList<String>();
        // The id travels as a selection argument bound to the placeholder, so any characters in it
        // are matched literally.
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.BUCKET_ID + " = ?",
                new String[]{value}, MediaStore.Images.Media._ID);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                pictures.add(cursor.getString(0));
            }
            cursor.close();
        }
        return pictures;
    }
}
