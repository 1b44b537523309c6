/*
 * Backs a sticky-header grid of local files in which paths and thumbs are read by the same
 * position. Each cell is a FrameLayout built in code from a thumbnail, an optional label supplied
 * by the subclass, and a check mark shown only in edit mode. Headers group the items by the day of
 * each file's last-modified time. Selection is a sorted set of positions. toggleSelect and
 * setEditMode redraw through notifyDataSetChanged, which also drops positions past the end of the
 * list and tells the listener when the list becomes empty or stops being empty.
 */
package com.mm.android.easy4ip.me.localfile.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.easy4ip.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * A grid of local files (thumbs), in sections by the day each file was made, with an edit mode in
 * which tapped items are selected.
 */
public abstract class GridAdapter extends BaseAdapter implements StickyGridHeadersSimpleAdapter {
    protected final Context context;
    protected final List<String> paths;
    protected final List<String> thumbs;
    /**
     * Sorted, so getSelected returns positions in ascending order and a position is never held
     * twice.
     */
    private final TreeSet<Integer> selected = new TreeSet<>();
    private boolean editMode;
    /**
     * The last empty state seen, starting from the list passed to the constructor;
     * notifyDataSetChanged compares against it so the listener fires only on a change.
     */
    private boolean empty;
    private GridAdapterListener listener;

    protected GridAdapter(Context context, List<String> paths, List<String> thumbs) {
        this.context = context;
        this.paths = paths;
        this.thumbs = thumbs;
        this.empty = paths.isEmpty();
    }

    /** The text shown over an item, or null. */
    protected abstract String getLabel(int position);

    public void setListener(GridAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        return paths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void notifyDataSetChanged() {
        // Positions at or past the current size are dropped first. If the list shrinks from 5 to 3
        // items, selections 3 and 4 go, so they can no longer count in isAllSelected or
        // getSelected.
        selected.removeIf(position -> position >= paths.size());
        super.notifyDataSetChanged();
        // This fires only when emptiness flips: going from 2 files to 0 reports true once, and
        // later calls while the list is still empty report nothing.
        if (empty != paths.isEmpty()) {
            empty = paths.isEmpty();
            if (listener != null) {
                listener.onEmptyStateChanged(empty);
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout item = (FrameLayout) convertView;
        if (item == null) {
            item = new FrameLayout(context);
            // A new cell is a third of the parent's width tall, matching three columns; a 1080 px
            // parent gives 360 px. Before the parent is laid out its width is 0, so the height
            // wraps the content instead. Recycled cells keep the height they were created with.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 3 : AbsListView.LayoutParams.WRAP_CONTENT;
            item.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            ImageView thumb = new ImageView(context);
            thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            item.addView(thumb, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            TextView label = new TextView(context);
            label.setTextColor(Color.WHITE);
            item.addView(label, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
            ImageView check = new ImageView(context);
            check.setImageResource(R.drawable.localfile_item_check);
            item.addView(check, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        // Children are read by index in the order they were added above: 0 is the thumbnail, 1 the
        // label and 2 the check mark.
        ImageView thumb = (ImageView) item.getChildAt(0);
        // Cleared first so a recycled cell does not show another file's thumbnail while the new
        // one loads.
        thumb.setImageDrawable(null);
        ImageLoader.getInstance().displayImage("file://" + thumbs.get(position), thumb);
        String label = getLabel(position);
        item.getChildAt(1).setVisibility(label == null ? View.GONE : View.VISIBLE);
        ((TextView) item.getChildAt(1)).setText(label);
        item.getChildAt(2).setVisibility(editMode ? View.VISIBLE : View.GONE);
        item.getChildAt(2).setSelected(selected.contains(position));
        return item;
    }

    @Override
    public long getHeaderId(int position) {
        // The header id is the file's yyyyMMdd digits parsed as a long, so items from the same day
        // share a header and later days get larger ids. lastModified returns 0 for a missing file,
        // so all such files fall in the epoch's day.
        return Long.parseLong(DateFormat.format("yyyyMMdd", new File(paths.get(position)).lastModified()).toString());
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        header.setPadding(16, 16, 16, 16);
        header.setText(DateFormat.format("yyyy-MM-dd", new File(paths.get(position)).lastModified()));
        return header;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void toggleSelect(int position) {
        if (!selected.remove(position)) {
            selected.add(position);
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the selection and, when select is true, adds positions 0 to size-1. It does not
     * notify, so callers must redraw afterwards.
     */
    public void selectAll(boolean select) {
        selected.clear();
        for (int i = 0; select && i < paths.size(); i++) {
            selected.add(i);
        }
    }

    public boolean isAllSelected() {
        // An empty list never counts as all selected, even though an empty selection has the same
        // size.
        return !paths.isEmpty() && selected.size() == paths.size();
    }

    /** Whether the action bar's buttons are enabled: something is selected. */
    public boolean getBtnState() {
        return !selected.isEmpty();
    }

    public boolean getSelectAllState() {
        return isAllSelected();
    }

    /** The positions selected, in order. */
    public ArrayList<Integer> getSelected() {
        return new ArrayList<>(selected);
    }

    /** The positions of the files made on the same day as the one at position. */
    public ArrayList<Integer> getGroup(int position) {
        // Scans every path and compares day ids, which means two file modified-time reads per
        // item.
        ArrayList<Integer> group = new ArrayList<>();
        for (int i = 0; i < paths.size(); i++) {
            if (getHeaderId(i) == getHeaderId(position)) {
                group.add(i);
            }
        }
        return group;
    }

    public interface GridAdapterListener {
        void onEmptyStateChanged(boolean isEmpty);
    }
}
