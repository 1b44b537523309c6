/*
 * Binds a list of local download records to list rows and lets the owner swap, remove or redraw
 * them. getView reuses a recycled row when one is given. It fills the name, device, progress bar
 * and state text from the record at that position, then wires the row's three click targets to the
 * listeners passed to the constructor. The task list is shared with the caller: getTasks returns
 * the same list object, and removeItem and clear change it in place.
 */
package com.mm.android.playmodule.downloadmanager.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mm.android.mobilecommon.entity.download.ItemActionListener;
import com.mm.android.mobilecommon.entity.download.LocalFileEntity;
import com.mm.android.playmodule.R;

import java.util.LinkedList;
import java.util.List;

/**
 * The download list's rows: the record's file, its device, progress and state; the state's
 * button (tagged with the download) and the delete button (action 0, position in arg2).
 */
public class DownloadListAdapter extends BaseAdapter implements DownloadListDataSource {
    /**
     * Indexed by the record's status: 0 running, 1 downloaded, 2 waiting, 3 failed; getView shows
     * an empty state text for any other status.
     */
    private static final int[] STATES = {R.string.play_module_download_running, R.string.play_module_downloaded,
            R.string.play_module_download_waiting, R.string.play_module_download_failed};
    private final int layoutId;
    private final Context context;
    private final ItemActionListener<LocalFileEntity> actionListener;
    private final View.OnClickListener stateListener;
    private final ItemClickListener itemClickListener;
    /**
     * setTasks swaps a null argument for an empty list; the constructor stores its argument as
     * given.
     */
    private List<LocalFileEntity> tasks;

    public DownloadListAdapter(int layoutId, List<LocalFileEntity> tasks, Context context, ItemActionListener<LocalFileEntity> actionListener,
                               View.OnClickListener stateListener, ItemClickListener itemClickListener) {
        this.layoutId = layoutId;
        this.tasks = tasks;
        this.context = context;
        this.actionListener = actionListener;
        this.stateListener = stateListener;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public List<LocalFileEntity> getTasks() {
        return tasks;
    }

    @Override
    public void setTasks(List<LocalFileEntity> tasks) {
        this.tasks = tasks == null ? new LinkedList<LocalFileEntity>() : tasks;
    }

    public void removeItem(LocalFileEntity task) {
        // Removes by equality through List.remove(Object), then redraws every row; a record not in
        // the list leaves the list unchanged.
        tasks.remove(task);
        notifyDataSetChanged();
    }

    public void updateItem(LocalFileEntity task) {
        // The argument is not read; all rows are redrawn from the records as they stand, so
        // changes must already be on the record in the list.
        notifyDataSetChanged();
    }

    public void clear() {
        // Empties the shared list in place; the rows on screen change only at the next
        // notifyDataSetChanged.
        tasks.clear();
    }

    @Override
    public int getCount() {
        return tasks.size();
    }

    @Override
    public LocalFileEntity getItem(int position) {
        // A position outside the list, such as -1 or size(), gives null instead of throwing.
        return position >= 0 && position < tasks.size() ? tasks.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id shifts when an earlier record is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        }
        LocalFileEntity task = tasks.get(position);
        ((TextView) convertView.findViewById(R.id.tv_download_name)).setText(task.getName());
        ((TextView) convertView.findViewById(R.id.tv_download_device)).setText(task.getDeviceName());
        ((ProgressBar) convertView.findViewById(R.id.pb_download)).setProgress((int) (task.getProgress() * 100));
        TextView state = convertView.findViewById(R.id.tv_download_state);
        state.setText(task.getStatus() >= 0 && task.getStatus() < STATES.length ? context.getString(STATES[task.getStatus()]) : "");
        // The record rides on the view as its tag, so the one shared stateListener can tell which
        // download was tapped.
        state.setTag(task);
        state.setOnClickListener(stateListener);
        // Each bind sets new listeners that capture this call's position, so a recycled row
        // reports the record it now shows.
        convertView.findViewById(R.id.iv_download_delete).setOnClickListener(v -> actionListener.onItemAction(0, 0, position));
        convertView.setOnClickListener(v -> itemClickListener.onItemClick(position));
        return convertView;
    }
}
