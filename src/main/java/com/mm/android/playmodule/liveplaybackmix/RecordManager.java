package com.mm.android.playmodule.liveplaybackmix;

import android.os.Message;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.RecordInfo;
import com.mm.android.mobilecommon.entity.RecordQuery;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.listener.PlaybackCallback;
import com.mm.android.playmodule.liveplaybackmix.entity.ClipRect;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A channel's device records of one day for the seek-bar playback: queried page by page from the
 * record provider, drawn on the day's DateSeekBar, and picked for playing (listener.onRecordSelected)
 * when the list is in and when the user lets go of the bar.
 * seekOffset of queryRecords: -1 or -2 (a day changed) play the day's first record, a positive
 * one (ms) the record at or after that time; any other, such as 0 (the record the page was opened
 * with already plays), keeps what plays.
 */
public class RecordManager implements DateSeekBar.OnSeekBarChangeListener {
    private static final RecordManager INSTANCE = new RecordManager();

    private final List<RecordInfo> records = new ArrayList<>();
    private PlaybackCallback listener;
    private DateSeekBar dateSeekBar;
    private TextView timeView;
    private RecyclerView alarmPicList;
    private Calendar date = Calendar.getInstance();
    private MessageCallback pending;
    private boolean tracking;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    public void setListener(PlaybackCallback listener) {
        this.listener = listener;
    }

    public void setDateSeekBar(DateSeekBar dateSeekBar) {
        this.dateSeekBar = dateSeekBar;
    }

    public void setTimeView(TextView timeView) {
        this.timeView = timeView;
    }

    public void setAlarmPicList(RecyclerView alarmPicList) {
        this.alarmPicList = alarmPicList;
    }

    /** The day shown (its time of day is dropped). */
    public void setDate(Calendar date) {
        Calendar day = (Calendar) date.clone();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        this.date = day;
        if (dateSeekBar != null) {
            dateSeekBar.setStartDate(day.getTime());
        }
    }

    public void init() {
        records.clear();
        if (dateSeekBar != null) {
            dateSeekBar.setOnSeekBarChangeListener(this);
            dateSeekBar.setStartDate(date.getTime());
        }
    }

    public String getDateText() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date.getTime());
    }

    /** "HH:mm:ss" of a time (ms). */
    public String formatTime(long time) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(time);
    }

    /** Whether playing may move the bar: not while the user drags it (force: always). */
    public boolean canUpdateProgress(boolean force) {
        return force || !tracking;
    }

    /** Marks the record as the one played: the bar and the time show its start. */
    public void selectRecord(RecordInfo record) {
        if (record == null || dateSeekBar == null) {
            return;
        }
        dateSeekBar.setProgress((record.getStartTime() - date.getTimeInMillis()) / 1000);
        if (timeView != null) {
            timeView.setText(formatTime(record.getStartTime()));
        }
    }

    /** The first record of the day that begins at or after time (ms), or null. */
    public RecordInfo findRecordAfter(long time) {
        for (RecordInfo record : records) {
            if (record.getStartTime() >= time) {
                return record;
            }
        }
        return null;
    }

    /** The record that holds time (ms), else the next one after it. */
    private RecordInfo findRecordAt(long time) {
        for (RecordInfo record : records) {
            if (record.getStartTime() <= time && record.getEndTime() > time) {
                return record;
            }
        }
        return findRecordAfter(time);
    }

    public void queryRecords(String day, final DHChannel channel, final long seekOffset, RecordInfo.RecordType type, final boolean switchPlay) {
        records.clear();
        if (dateSeekBar != null) {
            dateSeekBar.setClipRects(new ArrayList<ClipRect>());
        }
        if (channel == null) {
            return;
        }
        final long start;
        try {
            start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(day).getTime();
        } catch (ParseException e) {
            return;
        }
        final long end = start + 24 * 3600 * 1000L - 1;
        pending = new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                if (pending != this) {
                    return;
                }
                List<RecordInfo> page = msg.what == 1 && msg.obj instanceof List ? (List<RecordInfo>) msg.obj : new ArrayList<RecordInfo>();
                records.addAll(page);
                int size = UnifiedApi.getRecordProvider().getDevicePageSize();
                if (page.size() == size) {
                    query(channel, records.get(records.size() - 1).getEndTime() + 1000, end, this);
                    return;
                }
                pending = null;
                showRecords(start);
                if (switchPlay && listener != null && (seekOffset > 0 || seekOffset == -1 || seekOffset == -2)) {
                    RecordInfo record = seekOffset > 0 ? findRecordAt(seekOffset) : records.isEmpty() ? null : records.get(0);
                    listener.onRecordSelected(record, seekOffset > 0 && record != null && record.getStartTime() < seekOffset ? seekOffset : 0);
                }
            }
        };
        query(channel, start, end, pending);
    }

    private void query(DHChannel channel, long start, long end, MessageCallback callback) {
        RecordQuery query = new RecordQuery();
        query.setDeviceId(channel.getDeviceId());
        query.setChannelIndex(Integer.parseInt(channel.getChannelId()));
        query.setStartTime(start);
        query.setEndTime(end);
        query.setQueryCount(UnifiedApi.getRecordProvider().getDevicePageSize());
        query.setPageSize(UnifiedApi.getRecordProvider().getDevicePageSize());
        query.setEventType(RecordInfo.RecordEventType.DeviceAll.getDescription());
        UnifiedApi.getRecordProvider().queryDeviceRecords(query, callback);
    }

    private void showRecords(long dayStart) {
        if (dateSeekBar == null) {
            return;
        }
        int normal = dateSeekBar.getResources().getColor(R.color.c57);
        int event = dateSeekBar.getResources().getColor(R.color.c58);
        ArrayList<ClipRect> rects = new ArrayList<>();
        for (RecordInfo record : records) {
            boolean isEvent = record.getEventType() != RecordInfo.RecordEventType.DeviceNormal;
            rects.add(new ClipRect((record.getStartTime() - dayStart) / 1000, (record.getEndTime() - dayStart) / 1000, isEvent ? 1 : 0, isEvent ? event : normal));
        }
        dateSeekBar.setClipRects(rects);
    }

    /** Drops the screen's views and a query under way. */
    public void release() {
        pending = null;
        listener = null;
        dateSeekBar = null;
        timeView = null;
        alarmPicList = null;
        records.clear();
    }

    @Override
    public void onProgressChanging(DateSeekBar seekBar, long time, float x, float y) {
        if (timeView != null) {
            timeView.setText(formatTime(time));
        }
    }

    /** Letting go of the bar plays the record at that time (s). */
    @Override
    public void onSeekFinished(DateSeekBar seekBar, long time, int state) {
        tracking = false;
        RecordInfo record = findRecordAt(time * 1000);
        if (listener != null && record != null) {
            listener.onRecordSelected(record, Math.max(time * 1000, record.getStartTime()));
        }
    }

    @Override
    public void onScaleChanged(DateSeekBar seekBar, float scale) {
    }

    @Override
    public void onScrolled(DateSeekBar seekBar, float scale, float offset) {
    }

    @Override
    public void onTouchStart(DateSeekBar seekBar) {
        tracking = true;
    }

    @Override
    public void onTouchEnd(DateSeekBar seekBar) {
        tracking = false;
    }
}
