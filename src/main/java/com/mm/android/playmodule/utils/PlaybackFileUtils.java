package com.mm.android.playmodule.utils;

import com.mm.android.unifiedapimodule.UnifiedApi;

import java.io.File;
import java.util.ArrayList;

/**
 * The app's media files: names, paths and listings.
 */
public final class PlaybackFileUtils {
    private PlaybackFileUtils() {
    }

    /** The names of the folder's files ending with extension; null when the folder can't be read. */
    public static ArrayList<String> listFileNames(String dir, String extension) {
        String[] names = new File(dir).list();
        if (names == null) {
            return null;
        }
        ArrayList<String> found = new ArrayList<>();
        for (String name : names) {
            if (name.endsWith(extension)) {
                found.add(name);
            }
        }
        return found;
    }

    /** The path's last part. */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** A downloaded file's path. */
    public static String getFilePath(String fileName) {
        return new File(UnifiedApi.getAppProvider().getDownloadDirectory(), fileName).getPath();
    }
}
