/*
 * Resolves a picture URI to a file path in three steps, stopping at the first that works: a file
 * URI's own path, the media store's data column, or a copy of the content streamed into the
 * cache's takephoto folder. getFileFromUri wraps the same path in a File. Null means the URI or
 * activity was null or the copy failed.
 */
package com.mm.android.mobilecommon.takephoto.uitl;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Finds the file behind a picture's URI: a file URI's path, a media row's file, or else a copy
 * of the content in the cache.
 */
public class TUriParse {

    public static File getFileFromUri(Uri uri, Activity activity) {
        String path = getFilePathWithUri(uri, activity);
        return path == null ? null : new File(path);
    }

    public static String getFilePathWithUri(Uri uri, Activity activity) {
        if (uri == null || activity == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = activity.getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            // A row whose data column is null falls through to the copy.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // not a media row: the content is copied below
        }
        String segment = uri.getLastPathSegment();
        String name = segment == null ? "" : new File(segment).getName();
        // The random prefix keeps two picks with the same last segment, such as image.jpg, from
        // overwriting each other.
        File copy = new File(activity.getCacheDir(), "takephoto/" + UUID.randomUUID() + "_" + name);
        copy.getParentFile().mkdirs();
        try (InputStream in = activity.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            // Copies 8 KB at a time until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getPath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
