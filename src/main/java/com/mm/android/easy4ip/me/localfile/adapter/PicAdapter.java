/*
 * Snapshot grid using GridAdapter's layout and selection; getLabel returns null, so no text shows
 * over any thumbnail.
 */
package com.mm.android.easy4ip.me.localfile.adapter;

import android.content.Context;

import java.util.List;

/**
 * The grid of local snapshots.
 */
public class PicAdapter extends GridAdapter {
    public PicAdapter(Context context, List<String> paths, List<String> thumbs) {
        super(context, paths, thumbs);
    }

    @Override
    protected String getLabel(int position) {
        return null;
    }
}
