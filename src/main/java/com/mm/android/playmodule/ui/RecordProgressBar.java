package com.mm.android.playmodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

import java.util.Locale;

/**
 * The progress of a record being played: from its start to its end (seconds, shown as
 * HH:mm:ss); the user may drag it to seek when it is touchable.
 */
public class RecordProgressBar extends SeekBar implements PlaybackProgressListener, SeekBar.OnSeekBarChangeListener {
    /** Hears the bar (the bar is the source of each event). */
    public interface RecordProgressListener extends PlaybackProgressListener {
    }

    private RecordProgressListener listener;
    private long absoluteStartTime;
    private long relativeStartTime;
    private boolean canTouchable = true;
    private boolean supportTouchable = true;
    private boolean hlsHeaderRecord;

    public RecordProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public void setRecordProgressBarListener(RecordProgressListener listener) {
        this.listener = listener;
    }

    /** The record's start, ms since the epoch. */
    public void setAbsoluteStartTime(long time) {
        absoluteStartTime = time;
        relativeStartTime = 0;
    }

    /** The record's end, ms since the epoch. */
    public void setAbsoluteEndTime(long time) {
        setRelativeEndTime((time - absoluteStartTime) / 1000);
    }

    public void setRelativeStartTime(long second) {
        relativeStartTime = second;
    }

    /** The record's length in seconds. */
    public void setRelativeEndTime(long second) {
        setMax((int) Math.max(0, second - relativeStartTime));
        if (listener != null) {
            listener.onEndTimeTextChanged(this, format(getMax()));
        }
    }

    /** The time played: seconds since the epoch (or since the record's start when smaller than it). */
    public void setCurrentTime(long time) {
        long progress = time * 1000 >= absoluteStartTime && absoluteStartTime > 0 ? time - absoluteStartTime / 1000 : time - relativeStartTime;
        setProgress((int) Math.max(0, Math.min(getMax(), progress)));
    }

    /** A human-detection record of the cloud (kept for its cover). */
    public void setHlsHeaderRecord(boolean hlsHeaderRecord) {
        this.hlsHeaderRecord = hlsHeaderRecord;
    }

    public void setCanTouchable(boolean canTouchable) {
        this.canTouchable = canTouchable;
    }

    public void setSupportTouchable(boolean supportTouchable) {
        this.supportTouchable = supportTouchable;
    }

    public void reset() {
        setProgress(0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canTouchable && supportTouchable && isEnabled() && super.onTouchEvent(event);
    }

    private static String format(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (listener != null) {
            listener.onCurrentTimeTextChanged(this, format(progress));
            if (fromUser) {
                listener.onProgressChanged(this, progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onTrackingStart(this);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (listener != null) {
            listener.onTrackingStop(this);
            listener.onProgressEnd(this, getProgress());
        }
    }
}
