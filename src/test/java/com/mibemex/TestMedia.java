/*
 * Serves the app's image queries from an in-memory SQLite table once install() registers it under
 * the MediaStore authority. addPhoto writes a one-colour PNG into the cache directory and inserts
 * its path through the content resolver. The inserted row carries a bucket id of id- plus the
 * album name and the album as display name. Queries and inserts work on that one table, and the
 * other provider operations do nothing.
 */
package com.mibemex;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device's MediaStore for tests: an in-memory images table that tests fill with picture
 * files of one colour each.
 */
public class TestMedia extends ContentProvider {

    /**
     * Created in onCreate, so every install starts with an empty table.
     */
    private SQLiteDatabase db;

    public static void install() {
        // Must come before any addPhoto, because the insert goes through the content resolver to
        // this provider.
        Robolectric.setupContentProvider(TestMedia.class, MediaStore.AUTHORITY);
    }

    /**
     * Writes a width x height PNG of one colour into album and adds it to MediaStore.
     */
    public static String addPhoto(String album, int color, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        String path = savePicture(album, bitmap);
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        // Tests compare stored album selections against this id-<album> form.
        values.put(MediaStore.Images.Media.BUCKET_ID, "id-" + album);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, album);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return path;
    }

    /**
     * Writes the bitmap as a PNG file in folder and gives its path.
     */
    public static String savePicture(String folder, Bitmap bitmap) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), folder);
        dir.mkdirs();
        // createTempFile gives each picture a fresh name, so photos in one album never overwrite
        // each other.
        File file = File.createTempFile("photo", ".png", dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so decoded pixels keep the exact colour the pixel assertions
            // expect; the quality value is ignored for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Override
    public boolean onCreate() {
        // A null path makes SQLiteDatabase.create open an in-memory database.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, bucket_id TEXT, bucket_display_name TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The URI is ignored: every query reads the images table with the caller's projection,
        // selection, arguments and order.
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Returns the given URI with the new row id appended.
        return ContentUris.withAppendedId(uri, db.insert("images", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
