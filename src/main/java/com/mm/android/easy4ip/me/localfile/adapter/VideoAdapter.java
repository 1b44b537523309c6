package com.mm.android.easy4ip.me.localfile.adapter;

import android.content.Context;

import java.util.List;
import java.util.Locale;

/**
 * The grid of local recordings; each shows its length, the last part of its name (seconds).
 */
public class VideoAdapter extends GridAdapter {
    public VideoAdapter(Context context, List<String> paths, List<String> thumbs) {
        super(context, paths, thumbs);
    }

    @Override
    protected String getLabel(int position) {
        String path = paths.get(position);
        try {
            int seconds = Integer.parseInt(path.substring(path.lastIndexOf('_') + 1, path.lastIndexOf('.')));
            return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
