package com.mm.android.logic.localfile;

import android.content.Context;

import com.mm.android.unifiedapimodule.UnifiedApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * The app's own snapshots and recordings, in the folder where the play screens write them
 * (AppProvider.getLocalFilePath / getRecordPaths): a recording X.mp4 has its thumb X.jpg beside it,
 * every other .jpg is a snapshot. Lists are newest first and are refreshed in place, so the lists
 * handed out stay current. Positions given to getPathAt/getPaths/getThumbs are photo positions.
 */
public class LocalFileManager {
    private static LocalFileManager instance;

    private final ArrayList<String> picPaths = new ArrayList<>();
    private final ArrayList<String> picThumbs = new ArrayList<>();
    private final ArrayList<String> videoPaths = new ArrayList<>();
    private final ArrayList<String> videoThumbs = new ArrayList<>();
    private volatile boolean recording;

    public static synchronized LocalFileManager getInstance(Context context) {
        if (instance == null) {
            instance = new LocalFileManager();
        }
        return instance;
    }

    private File[] listFiles(final String extension) {
        File dir = new File(UnifiedApi.getAppProvider().getLocalFilePath("")).getParentFile();
        File[] files = dir == null ? null : dir.listFiles((d, name) -> name.endsWith(extension));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified).reversed().thenComparing(File::getName));
        return files;
    }

    private static String thumbOf(String videoPath) {
        return videoPath.substring(0, videoPath.length() - ".mp4".length()) + ".jpg";
    }

    public synchronized void refreshVideos() {
        videoPaths.clear();
        videoThumbs.clear();
        for (File file : listFiles(".mp4")) {
            videoPaths.add(file.getPath());
            videoThumbs.add(thumbOf(file.getPath()));
        }
    }

    public synchronized void refreshPhotos() {
        picPaths.clear();
        picThumbs.clear();
        for (File file : listFiles(".jpg")) {
            if (!new File(file.getPath().replace(".jpg", ".mp4")).exists()) {
                picPaths.add(file.getPath());
                picThumbs.add(file.getPath());
            }
        }
    }

    public ArrayList<String> getVideoPaths() {
        return videoPaths;
    }

    public ArrayList<String> getVideoThumbs() {
        return videoThumbs;
    }

    public ArrayList<String> getPicPaths() {
        return picPaths;
    }

    public ArrayList<String> getPicThumbs() {
        return picThumbs;
    }

    public String getPathAt(int position) {
        return picPaths.get(position);
    }

    public ArrayList<String> getPaths(List<Integer> positions) {
        return pick(picPaths, positions);
    }

    public ArrayList<String> getThumbs(List<Integer> positions) {
        return pick(picThumbs, positions);
    }

    private static ArrayList<String> pick(List<String> list, List<Integer> positions) {
        ArrayList<String> picked = new ArrayList<>();
        for (int position : positions) {
            picked.add(list.get(position));
        }
        return picked;
    }

    /** The folder of the app's snapshots and recordings. */
    public String getRootPath() {
        return new File(UnifiedApi.getAppProvider().getLocalFilePath("")).getParent();
    }

    /** Deletes a recording (or snapshot) and its thumb. */
    public void deleteFile(String path) {
        deleteFiles(Arrays.asList(path), Arrays.asList(thumbOf(path)));
    }

    /** A play screen writes a recording into the folder now. */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /** Deletes the files and their thumbs and takes them off the lists. */
    public synchronized void deleteFiles(List<String> paths, List<String> thumbs) {
        for (String path : paths) {
            new File(path).delete();
        }
        for (String thumb : thumbs) {
            new File(thumb).delete();
        }
        for (ArrayList<String> list : Arrays.asList(picPaths, picThumbs, videoPaths, videoThumbs)) {
            list.removeAll(paths);
            list.removeAll(thumbs);
        }
    }
}
