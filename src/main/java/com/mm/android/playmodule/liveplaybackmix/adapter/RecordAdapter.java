/*
 * Shows recordings in a RecyclerView as thumbnails with start times, framed by synthetic rows. For
 * lists that are not device-local, setRecords inserts a header record with id -2 at the front, and
 * every non-empty list gets a footer record with id -3 at the end. bindHolder switches each row
 * between header, footer and normal layouts by that id. It loads a thumbnail only when the URL or
 * the stored device name differs from the values the ImageView last loaded with, which are kept in
 * view tags. The row index is also kept in a view tag, which three click handlers read before
 * calling OnRecordClickListener.
 */
package com.mm.android.playmodule.liveplaybackmix.adapter;

import android.graphics.Bitmap;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.playmodule.PlayModuleResources.DrawableRes;
import com.mm.android.playmodule.PlayModuleResources.IdRes2;
import com.mm.android.playmodule.PlayModuleResources.LayoutRes;
import com.mm.android.playmodule.utils.ThumbLoader;
import com.mm.android.service.AppServices;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter {

    /**
     * Guards the replacement of the list contents in setRecords.
     */
    private final Object lock = new Object();
    private final List<RecordInfo> records = new ArrayList<>();
    /**
     * Keys for the tags stored on views: the row index, plus the URL and the device name that the
     * thumbnail was last loaded with.
     */
    private final int positionTagKey = IdRes2.play_module_item_position;
    private final int urlTagKey = IdRes2.play_module_image_url;
    private final int passwordTagKey = IdRes2.play_module_password;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Reused by formatTime rather than allocating a new Date on every bind.
     */
    private final Date reusableDate = new Date(0);
    /**
     * Index into records, which counts the header row; -1 means nothing is selected.
     */
    private int selectedPosition = -1;
    /**
     * Holds the resolved device name, or the serial when no name is found, rather than always the
     * raw serial.
     */
    private String deviceSn;
    private DisplayImageOptions imageOptions;
    /**
     * Keeps the thumbnail view of the first holder created since construction or since the last
     * clear.
     */
    private ImageView placeholderThumb;
    private OnRecordClickListener clickListener;

    /**
     * The constructor fills the list through setRecords, so the header and footer rules apply from
     * the start.
     */
    public RecordAdapter(List<RecordInfo> records) {
        setRecords(records);
    }

    /**
     * Formats a millisecond timestamp as hours, minutes and seconds in the default time zone; for
     * instance, 3723000 in UTC gives 01:02:03.
     */
    private String formatTime(long start) {
        reusableDate.setTime(start);
        return timeFormat.format(reusableDate);
    }

    /**
     * True when the view has no stored URL yet or a different one, which makes bindHolder start a
     * fresh load.
     */
    private boolean isThumbUrlChanged(ImageView view, String url) {
        return view.getTag(urlTagKey) == null || !TextUtils.equals(url, (String) view.getTag(urlTagKey));
    }

    /**
     * Returns the name the device manager knows for this serial, or the serial itself when that
     * name is null or empty.
     */
    private String resolveDeviceName(String deviceSn) {
        String deviceName = AppServices.getDeviceManager().getDeviceName(deviceSn);
        if (!TextUtils.isEmpty(deviceName)) {
            deviceSn = deviceName;
        }
        return deviceSn;
    }

    /**
     * The same check as isThumbUrlChanged but for the device name the image was loaded with, so a
     * different device also forces a reload.
     */
    private boolean isPasswordChanged(ImageView view, String deviceSn) {
        return view.getTag(passwordTagKey) == null || !TextUtils.equals((String) view.getTag(passwordTagKey), deviceSn);
    }

    private DisplayImageOptions buildImageOptions() {
        if (imageOptions == null) {
            imageOptions = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .showImageOnLoading(DrawableRes.play_module_common_cover_locked_small)
                    .showImageForEmptyUri(DrawableRes.play_module_common_cover_locked_small)
                    .showImageOnFail(DrawableRes.play_module_common_cover_locked_small)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .considerExifParams(true)
                    .build();
        }
        return imageOptions;
    }

    /**
     * The header shifts every real record one index to the right, which is why setRecords remaps
     * the selection afterwards.
     */
    private void addHeaderRecord() {
        RecordInfo item = new RecordInfo();
        item.setId(-2L);
        records.add(0, item);
    }

    /**
     * An empty list gets no footer, so it stays empty and shows no rows.
     */
    private void addFooterRecord() {
        if (records != null && records.size() > 0) {
            RecordInfo item = new RecordInfo();
            item.setId(-3L);
            records.add(item);
        }
    }

    /**
     * Returns null for negative or out-of-range positions instead of throwing; positions count the
     * header and footer rows too.
     */
    public RecordInfo getRecord(int position) {
        if (position >= 0) {
            if (records != null && position < records.size()){
                if (records.size() == 0) return null;
                return records.get(position);
            }
        }
        return null;
    }

    /**
     * Rows are 75dp high with a 16:9 width; at a density where 75dp is 150px, that gives 266px
     * wide after integer division.
     */
    public RecordViewHolder createHolder(ViewGroup parent, final int position) {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.height = ClickUtils.dp2px(parent.getContext(), 75f);
        lp.width = lp.height * 16 / 9;
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.play_module_live_preview_record_item, null);
        RecordViewHolder viewHolder = new RecordViewHolder(itemView);
        itemView.setLayoutParams(lp);
        // item click
        viewHolder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (records != null){
                    if (records.size() > position){

                        // The index is read from the position tag set in bindHolder, so it follows
                        // view recycling. A tap on any record whose id is not -1 is passed on.
                        if (records.get((Integer) v.getTag(positionTagKey)) != null){
                            if (records.get((Integer) v.getTag(positionTagKey)).getId() != -1) {
                                if (clickListener != null) {
                                    if (v.getTag(positionTagKey) != null) {
                                        clickListener.onRecordClick(v, (Integer) v.getTag(positionTagKey));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        // header item click
        viewHolder.todaySpeedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (records != null){
                    if (records.size() > position){
                        if (records.get((Integer) v.getTag(positionTagKey)) != null){
                            // Only the header record (id -2) answers taps on the today-speed text.
                            if (records.get((Integer) v.getTag(positionTagKey)).getId() == -2) {
                                if (clickListener != null) {
                                    if (v.getTag(positionTagKey) != null) {
                                        clickListener.onRecordClick(v, (Integer) v.getTag(positionTagKey));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        // footer item click
        ((View) viewHolder.moreText.getParent()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (records != null){
                    if (records.size() > position){
                        if (records.get((Integer) v.getTag(positionTagKey)) != null){
                            // Only the footer record (id -3) answers taps on the area that holds
                            // the more text.
                            if (records.get((Integer) v.getTag(positionTagKey)).getId() == -3){
                                if (clickListener != null){
                                    if (v.getTag(positionTagKey) != null){
                                        clickListener.onRecordClick(v, (Integer) v.getTag(positionTagKey));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        return viewHolder;
    }

    /**
     * Empties the list without notifying the RecyclerView, so the caller must refresh it.
     */
    public void clear(){
        records.clear();
        placeholderThumb = null;
    }

    public void bindHolder(RecordViewHolder holder, int position) {
        if (records != null) {
            if (position < records.size()) {
                // Selection and the position tag are reset on every bind, because holders are
                // recycled between rows.
                if (position == selectedPosition) {
                    holder.thumb.setSelected(true);
                } else {
                    holder.thumb.setSelected(false);
                }
                holder.thumb.setTag(positionTagKey, position);
                RecordInfo item = records.get(position);
                // Header rows are 80dp wide by 75dp high and show only the today-speed text.
                if (item.getId() == -2) {
                    ((ViewGroup)holder.thumb.getParent()).getLayoutParams().height = ClickUtils.dip2px
                            (((ViewGroup)holder.thumb.getParent()).getContext(),75f);
                    ((ViewGroup)holder.thumb.getParent()).getLayoutParams().width = ClickUtils.dip2px
                            (((ViewGroup)holder.thumb.getParent()).getContext(),80f);
                    ((ViewGroup)holder.thumb.getParent()).setLayoutParams(((ViewGroup)holder.thumb.getParent()).getLayoutParams());
                    holder.timeText.setVisibility(View.GONE);
                    holder.thumb.setVisibility(View.GONE);
                    holder.todaySpeedText.setVisibility(View.VISIBLE);
                    ((View) holder.moreText.getParent()).setVisibility(View.GONE);
                    holder.todaySpeedText.setTag(positionTagKey, position);
                } else if (item.getId() == -3) {
                    ((ViewGroup)holder.thumb.getParent()).getLayoutParams().height = ClickUtils.dip2px
                            (holder.thumb.getContext(), 75f);
                    ((ViewGroup)holder.thumb.getParent()).getLayoutParams().width = ((ViewGroup)holder.thumb.getParent()).getLayoutParams().height * 16 / 9;
                    // Footer rows keep the 16:9 size and show only the more area.
                    holder.timeText.setVisibility(View.GONE);
                    holder.thumb.setVisibility(View.GONE);
                    holder.todaySpeedText.setVisibility(View.GONE);
                    ((View) holder.moreText.getParent()).setVisibility(View.VISIBLE);
                    ((View) holder.moreText.getParent()).setTag(positionTagKey, position);
                } else {
                    // Normal rows show the time and the thumbnail and restore the 16:9 size,
                    // undoing what a header row may have left on a recycled holder.
                    holder.todaySpeedText.setVisibility(View.GONE);
                    ((View) holder.moreText.getParent()).setVisibility(View.GONE);
                    holder.timeText.setVisibility(View.VISIBLE);
                    holder.thumb.setVisibility(View.VISIBLE);
                    ((ViewGroup)holder.thumb.getParent()).getLayoutParams().height = ClickUtils.dip2px
                            (holder.thumb.getContext(),75f);
                    ((ViewGroup)holder.thumb.getParent()).getLayoutParams().width = ((ViewGroup)holder.thumb.getParent()).getLayoutParams().height * 16 / 9;
                    long start = item.getStartTime();
                    holder.timeText.setText(formatTime(start));
                    String url = item.getBackgroudThumbUrl();
                    if (!TextUtils.isEmpty(url)) {
                        // Skipping the load when both the URL and the device name match the tags
                        // stops a rebound row from reloading the same image.
                        if (isThumbUrlChanged(holder.thumb, url) || isPasswordChanged(holder.thumb, deviceSn)) {
                            // The tags are written before the load starts, so a bind that follows
                            // at once sees the new values.
                            holder.thumb.setTag(urlTagKey,url);
                            holder.thumb.setTag(passwordTagKey, deviceSn);
                            // The loader gets a ThumbLoader built from ThumbLoader.toKey of the
                            // stored device name and from the record's device code.
                            ImageLoader.getInstance().displayImage(url, new ImageViewAware(holder.thumb), buildImageOptions(),
                                    new ThumbLoader(ThumbLoader.toKey(deviceSn),item.getDeviceSnCode(), null));
                        }
                    } else {
                        // Clearing both tags makes the next bind with a URL load it, even if it
                        // equals an earlier URL.
                        holder.thumb.setTag(urlTagKey, null);
                        holder.thumb.setTag(passwordTagKey, null);
                        holder.thumb.setImageResource(DrawableRes.play_module_common_defaultcover_small);
                    }
                }
            }
        }
    }

    public void setOnRecordClickListener(OnRecordClickListener listener) {
        clickListener = listener;
    }

    /**
     * Resolves the name only when records exist, so call it after setRecords. With an empty list
     * the field becomes null, which also changes the value that isPasswordChanged compares
     * against.
     */
    public void setDeviceSn(String deviceSn) {
        if (records != null && records.size() != 0) {
            this.deviceSn = resolveDeviceName(deviceSn);
        } else {
            this.deviceSn = null;
        }
    }

    /**
     * A null list is ignored. The first record's type decides the mode, so a non-null list needs
     * at least one element.
     */
    public void setRecords(List<RecordInfo> records) {
        if (records != null) {
            // Device-local lists get no header and leave selectedPosition as it was.
            if (records.get(0).getType() == RecordInfo.RecordType.DeviceLocal) {
                synchronized (lock) {
                    this.records.clear();
                    this.records.addAll(records);
                }
            }else {
                // Remembers the id of the selected record so the selection can follow it to its
                // new index; -100 is used when no valid row is selected.
                long selectedId = -100;
                if (selectedPosition < this.records.size() && selectedPosition >= 0) {
                    selectedId = this.records.get(selectedPosition).getId();
                }
                synchronized (lock) {
                    this.records.clear();
                    this.records.addAll(records);
                    addHeaderRecord();
                }
                // For example, if the old selection held id 57 and the new list has it at index 1,
                // the header moves it to 2 and selectedPosition becomes 2. If no record matches,
                // selectedPosition keeps its old value.
                for (RecordInfo item : this.records) {
                    if (selectedId == item.getId()) {
                        selectedPosition = this.records.indexOf(item);
                    }
                }
            }
            // In both modes the footer is appended after the lock has been released.
            addFooterRecord();
        }
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((RecordViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * Not static, so that its constructor can store the first thumbnail in placeholderThumb.
     */
    class RecordViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout rootLayout;
        final TextView timeText;
        final TextView todaySpeedText;
        final ImageView thumb;
        final TextView moreText;

        public RecordViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(IdRes2.root_layout);
            todaySpeedText = (TextView) itemView.findViewById(IdRes2.tv_today_speed);
            timeText = (TextView) itemView.findViewById(IdRes2.tv_time);
            thumb = (ImageView) itemView.findViewById(IdRes2.iv_thumb);
            moreText = (TextView) itemView.findViewById(IdRes2.tv_get_more);
            if (placeholderThumb == null) {
                placeholderThumb = thumb;
            }
        }
    }

    /**
     * position counts the header row, so in lists that are not device-local the first real record
     * is at 1.
     */
    public interface OnRecordClickListener {
        void onRecordClick(View view, int position);
    }
}
