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

    /**
     * A recording's length (s), the last "_" part of its name (cameraId_date_time_length.mp4);
     * 0 when the name has none.
     */
    public static int getDuration(String path) {
        String name = getFileName(path).replace(".mp4", "");
        try {
            return Integer.parseInt(name.substring(name.lastIndexOf('_') + 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The recording's thumb (X.jpg beside X.mp4), or null when there is none. */
    public static String getThumbnailPath(String path) {
        String thumb = path.replace(".mp4", ".jpg");
        return new File(thumb).exists() ? thumb : null;
    }

    /** Where a snapshot of the playing file goes: a new picture in the local files. */
    public static String getSnapshotPath(String path) {
        return UnifiedApi.getAppProvider().getLocalFilePath(getFileName(path).split("_")[0].replace(".mp4", ""));
    }

    /** A renamed file's path for a name the user gave before: the new name, keeping any "_length" end. */
    public static String renameCustomPath(String path, String rename) {
        String name = getFileName(path);
        String end = name.contains("_") ? name.substring(name.lastIndexOf('_')) : ".mp4";
        return new File(new File(path).getParent(), rename + end).getPath();
    }

    /** A renamed file's path for a default name (cameraId_date_time_length.mp4): the new name with "_length". */
    public static String renameDefaultPath(String path, String rename) {
        return new File(new File(path).getParent(), rename + "_" + getDuration(path) + ".mp4").getPath();
    }

    /** A downloaded file's path. */
    public static String getFilePath(String fileName) {
        return new File(UnifiedApi.getAppProvider().getDownloadDirectory(), fileName).getPath();
    }

    /** Tells the media store of a picture or video (file, or path when file is null). */
    public static void scanFile(File file, String path) {
        android.media.MediaScannerConnection.scanFile(UnifiedApi.getAppProvider().getAppContext(),
                new String[]{file != null ? file.getPath() : path}, null, null);
    }
}
