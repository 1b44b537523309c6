/*
 * Keeps one flat list of items, each a record with its source and a selection flag, which backs
 * the grid, the per-source counts and the selection queries. Records show in the order they are
 * added. The header flags only note which sources' parts have begun, and clear resets them with
 * the items. Edit-mode and selection changes are reported to the RecordAdapterListener, if one is
 * set, and every change redraws the grid.
 */
package com.mm.android.playmodule.alarmrecord.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.download.LocalFileEntity;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.downloadmanager.core.DownloadManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One day's records of a channel in a grid: those on the public cloud first, then the private
 * cloud's and the device's (each source's part begins with its header). In edit mode a tap
 * selects a record; a downloaded record is marked.
 */
public class RecordAdapter extends BaseAdapter {
    protected final Context context;
    protected final String deviceSnCode;
    /**
     * Insertion order is display order; grid positions are indexes into this list, so getItem and
     * toggleSelection use the same index.
     */
    private final List<AdapterRecordDataInfo> items = new ArrayList<>();
    private RecordAdapterListener listener;
    private boolean publicCloudHeader;
    private boolean privateCloudHeader;
    private boolean localHeader;
    /**
     * Starts true and is changed only through setHasMore; clear leaves it as it is.
     */
    private boolean hasMore = true;
    private boolean editMode;
    private boolean netSdkMode;

    public RecordAdapter(Context context, String deviceSnCode) {
        this.context = context;
        this.deviceSnCode = deviceSnCode;
    }

    public void setListener(RecordAdapterListener listener) {
        this.listener = listener;
    }

    /** The records come from the device over the LAN (they have no cloud cover). */
    public void setNetSdkMode(boolean netSdkMode) {
        // When set, getView shows the default cover for every row instead of loading thumbnails.
        this.netSdkMode = netSdkMode;
    }

    public void addPublicCloudHeader() {
        publicCloudHeader = true;
    }

    public void addPrivateCloudHeader() {
        privateCloudHeader = true;
    }

    public void addLocalHeader() {
        localHeader = true;
    }

    public boolean hasPublicCloudHeader() {
        return publicCloudHeader;
    }

    public boolean hasPrivateCloudHeader() {
        return privateCloudHeader;
    }

    public boolean hasLocalHeader() {
        return localHeader;
    }

    /** Still on the public cloud's part: neither the private cloud's nor the device's has begun. */
    public boolean isFirstPage() {
        // For example, after only addPublicCloudHeader this is true; once addLocalHeader or
        // addPrivateCloudHeader is called it stays false until clear.
        return !privateCloudHeader && !localHeader;
    }

    /**
     * Appends every record tagged with the given source; records must not be null. On every call,
     * whatever its size, the listener hears that loading finished and that the empty state is off.
     */
    public void addRecords(List<RecordInfo> records, AdapterRecordDataInfo.AdapterRecordDataType type) {
        for (RecordInfo record : records) {
            items.add(new AdapterRecordDataInfo(record, type));
        }
        if (listener != null) {
            listener.onLoadStateChanged(true);
            listener.setEmptyState(false);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        // Drops items and header flags but keeps hasMore, editMode and netSdkMode.
        publicCloudHeader = privateCloudHeader = localHeader = false;
        notifyDataSetChanged();
    }

    /**
     * Scans every item on each call; e.g. with 3 public and 2 local items, getLocalCount returns
     * 2.
     */
    private int count(AdapterRecordDataInfo.AdapterRecordDataType type) {
        int count = 0;
        for (AdapterRecordDataInfo item : items) {
            count += item.type == type ? 1 : 0;
        }
        return count;
    }

    public int getPublicCloudCount() {
        return count(AdapterRecordDataInfo.AdapterRecordDataType.PublicCloudRecord);
    }

    public int getPrivateCloudCount() {
        return count(AdapterRecordDataInfo.AdapterRecordDataType.PrivateCloudRecord);
    }

    public int getLocalCount() {
        return count(AdapterRecordDataInfo.AdapterRecordDataType.LocalRecord);
    }

    /**
     * Returns a new list in display order on each call, so adding to or removing from it leaves
     * the adapter unchanged.
     */
    public ArrayList<RecordInfo> getRecords() {
        ArrayList<RecordInfo> records = new ArrayList<>();
        for (AdapterRecordDataInfo item : items) {
            records.add(item.record);
        }
        return records;
    }

    public boolean hasNoRecords() {
        return items.isEmpty();
    }

    /**
     * Only the listener reacts; the items stay as they are.
     */
    public void showEmptyState() {
        if (listener != null) {
            listener.setEmptyState(true);
        }
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        // Clears every selection on entering and on leaving edit mode, and reports a count of 0,
        // so each edit session starts with nothing selected.
        this.editMode = editMode;
        for (AdapterRecordDataInfo item : items) {
            item.selected = false;
        }
        if (listener != null) {
            listener.onEditModeChanged(editMode);
            listener.updateActionButtons(0);
        }
        notifyDataSetChanged();
    }

    public void toggleSelection(int position) {
        // Out-of-range positions are ignored without notice.
        if (position >= 0 && position < items.size()) {
            items.get(position).selected = !items.get(position).selected;
            onSelectionChanged();
        }
    }

    public void setAllSelected(boolean selected) {
        for (AdapterRecordDataInfo item : items) {
            item.selected = selected;
        }
        onSelectionChanged();
    }

    private void onSelectionChanged() {
        if (listener != null) {
            // Each callback recomputes the selection from the items. The delete-mode callback does
            // nothing unless the listener overrides it.
            listener.updateActionButtons(getSelectedItems().size());
            listener.onDeleteModeChanged(isAllSelected());
            listener.onAllSelectedChanged(isAllSelected());
        }
        notifyDataSetChanged();
    }

    public boolean isAllSelected() {
        // Never true on an empty list: setAllSelected(true) with no items reports a count of 0 and
        // false.
        return !items.isEmpty() && getSelectedItems().size() == items.size();
    }

    public boolean hasSelection() {
        return !getSelectedItems().isEmpty();
    }

    public List<RecordInfo> getSelectedItems() {
        List<RecordInfo> selected = new ArrayList<>();
        for (AdapterRecordDataInfo item : items) {
            if (item.selected) {
                selected.add(item.record);
            }
        }
        return selected;
    }

    /** Marks again which records are downloaded. */
    public void refreshData() {
        // Only redraws; getView asks DownloadManager for each row's task on every bind.
        notifyDataSetChanged();
    }

    public void updateDownloadState(String recordId) {
        // Redraws every row, so each row's downloaded mark is looked up again.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public RecordInfo getItem(int position) {
        return items.get(position).record;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when items are added or cleared.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is set on each bind, or a reused row would keep
        // the previous record's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.play_module_item_record, parent, false);
        }
        // The start time is taken as epoch milliseconds and shown as HH:mm:ss in the default
        // locale and time zone.
        AdapterRecordDataInfo item = items.get(position);
        ((TextView) convertView.findViewById(R.id.tv_record_time)).setText(
                new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(item.record.getStartTime())));
        ImageView thumb = convertView.findViewById(R.id.iv_record_thumb);
        String url = item.record.getBackgroudThumbUrl();
        // The default cover is used in LAN mode or when there is no URL; otherwise ImageLoader
        // loads the thumbnail into the view.
        if (netSdkMode || TextUtils.isEmpty(url)) {
            thumb.setImageResource(R.drawable.play_module_common_defaultcover_big);
        } else {
            ImageLoader.getInstance().displayImage(url, thumb);
        }
        // The check mark shows only in edit mode, but its selected state is set either way.
        convertView.findViewById(R.id.iv_record_check).setVisibility(editMode ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.iv_record_check).setSelected(item.selected);
        // The downloaded mark shows only when a task exists for the record and its status is 1.
        LocalFileEntity download = DownloadManager.getInstance(context).getTask(item.record);
        convertView.findViewById(R.id.iv_record_downloaded).setVisibility(download != null && download.getStatus() == 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
