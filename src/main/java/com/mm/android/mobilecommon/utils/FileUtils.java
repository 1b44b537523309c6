package com.mm.android.mobilecommon.utils;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * The app's own files: sizes, renames, and content URIs to hand them to other apps.
 */
public class FileUtils {

    public static long getFileSize(File file) {
        return file != null && file.isFile() ? file.length() : 0;
    }

    /** Renames a file; false when there is none at oldPath or the rename fails. */
    public static boolean renameFile(String oldPath, String newPath) {
        File file = new File(oldPath);
        return file.exists() && file.renameTo(new File(newPath));
    }

    /** A content URI for an app file, served by the app's FileProvider. */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
