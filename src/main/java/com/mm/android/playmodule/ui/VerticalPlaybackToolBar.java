/*
 * Shows the playback tool bar: it inflates its layout, then sends taps on the play, sound,
 * full-screen and speed buttons to one click handler. That handler turns each view id into an
 * integer operation code for PlaybackToolBarListener. The bar also sits between RecordProgressBar
 * and an outer RecordProgressListener. It relays each progress event with itself as the source,
 * and it copies the current and end time strings into its two text views. The public setters push
 * state straight into the child views and the progress bar. Inflation must happen before any view
 * lookup, which the constructor order guarantees.
 */
package com.mm.android.playmodule.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mm.android.playmodule.R;

public class VerticalPlaybackToolBar extends RelativeLayout implements View.OnClickListener, RecordProgressBar.RecordProgressListener, PlaybackProgressListener {
    private TextView currentTimeText;
    private View speedDivider;
    private ImageView playSpeedIcon;
    private ImageView playButton;
    private RecordProgressBar timeProgressBar;
    private ImageView soundButton;
    private ImageView fullScreenButton;
    private TextView endTimeText;
    /**
     * Starts as a no-op lambda set in initListeners, so onClick can call it without a null check.
     * Any listener later given to setToolBarListener must therefore be non-null.
     */
    private PlaybackToolBarListener toolBarListener;
    /**
     * Outer receiver of relayed progress events. It may stay null: each relay then skips
     * forwarding, but the two text callbacks still update their text views.
     */
    private RecordProgressBar.RecordProgressListener progressListener;

    public VerticalPlaybackToolBar(Context mContext) {
        this(mContext, null);
    }

    public VerticalPlaybackToolBar(Context mContext, AttributeSet attrs) {
        this(mContext, attrs, 0);
    }

    public VerticalPlaybackToolBar(Context mContext, AttributeSet attrs, int defStyle) {
        super(mContext, attrs, defStyle);
        // Inflating with this view as root must come before initViews, because every findViewById
        // there looks up children of the inflated layout.
        LayoutInflater.from(mContext).inflate(com.mm.android.playmodule.R.layout.play_module_time_tool_bar, this);
        initViews();
        initListeners();
    }

    private void initViews() {
        playButton = (ImageView) findViewById(com.mm.android.playmodule.R.id.play);
        soundButton = (ImageView) findViewById(com.mm.android.playmodule.R.id.sound);
        fullScreenButton = (ImageView) findViewById(com.mm.android.playmodule.R.id.full_screen);
        currentTimeText = (TextView) findViewById(com.mm.android.playmodule.R.id.tv_current_time);
        endTimeText = (TextView) findViewById(com.mm.android.playmodule.R.id.tv_end_time);
        speedDivider = findViewById(com.mm.android.playmodule.R.id.v_play_speed_divider);
        playSpeedIcon = (ImageView) findViewById(com.mm.android.playmodule.R.id.iv_play_speed);
        timeProgressBar = (RecordProgressBar) findViewById(com.mm.android.playmodule.R.id.time_progressbar);
        // Registers this tool bar as the progress bar's listener, so every progress event passes
        // through the relay methods below before it reaches progressListener.
        timeProgressBar.setRecordProgressBarListener(this);
    }

    private void initListeners() {
        toolBarListener = (view, id) -> { };
        playButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        fullScreenButton.setOnClickListener(this);
        playSpeedIcon.setOnClickListener(this);
    }

    public void resetTimeText() {
        // Writes the same placeholder to both text views directly. The progress bar is not reset
        // here, so its next time-text callback overwrites these values.
        currentTimeText.setText("00:00:00");
        endTimeText.setText("00:00:00");
    }

    private void setCurrentTimeText(String time) {
        currentTimeText.setText(time);
    }

    private void setEndTimeText(String time) {
        endTimeText.setText(time);
    }

    public void setSpeedDividerVisible(boolean isShow) {
        // The divider and the speed icon always share one visibility. GONE is used rather than
        // INVISIBLE, so neither takes up layout space when hidden.
        speedDivider.setVisibility(isShow ? VISIBLE : GONE);
        playSpeedIcon.setVisibility(isShow ? VISIBLE : GONE);
    }

    /** A local file plays at one speed: the speed button is hidden. */
    public void initLocalFileMode() {
        setSpeedDividerVisible(false);
    }

    /** Shows or hides the record (6) or snapshot (7) button. */
    public void setItemVisible(int id, boolean visible) {
        ImageView button = id == 6 ? recordButton : id == 7 ? snapshotButton : null;
        if (button != null) {
            button.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setSound(int state) {
        // Only state 1 selects the sound button; 0 or any other value deselects it.
        soundButton.setSelected(state == 1);
    }

    public void setPlay(boolean isPlaying) {
        this.playButton.setSelected(isPlaying);
    }

    public void setPlaySpeed(int speedIcon) {
        playSpeedIcon.setImageLevel(speedIcon);
    }

    public void setToolBarListener(PlaybackToolBarListener playbackToolbarListener) {
        this.toolBarListener = playbackToolbarListener;
    }

    public void setAbsoluteEndTime(long unixTimestamp) {
        timeProgressBar.setAbsoluteEndTime(unixTimestamp);
    }

    public void setAbsoluteStartTime(long unixTimestamp) {
        timeProgressBar.setAbsoluteStartTime(unixTimestamp);
    }

    public void setCurrentTime(long currentTimestamp) {
        timeProgressBar.setCurrentTime(currentTimestamp);
    }

    public void setFullScreen(boolean isFullScreen) {
        fullScreenButton.setSelected(isFullScreen);
    }

    public void setHlsHeaderRecord(boolean isHlsHeaderRecord) {
        timeProgressBar.setHlsHeaderRecord(isHlsHeaderRecord);
    }

    public void setProgress(int progress) {
        timeProgressBar.setProgress(progress);
    }

    public void setRecordProgressBarEnable(boolean isEnabled) {
        timeProgressBar.setEnabled(isEnabled);
    }

    public void setRecordProgressBarListener(RecordProgressBar.RecordProgressListener recordProgressListener) {
        this.progressListener = recordProgressListener;
    }

    public void setRecordProgressBarTouchable(boolean isCanTouchable) {
        timeProgressBar.setCanTouchable(isCanTouchable);
    }

    public void setRelativeEndTime(long second) {
        timeProgressBar.setRelativeEndTime(second);
    }

    public void setRelativeStartTime(long second) {
        timeProgressBar.setRelativeStartTime(second);
    }

    public void setSupportSeek(boolean isSupport) {
        // Only the false case does anything: it removes the thumb and turns off touch support.
        // Passing true leaves both as they were previously set.
        if (!isSupport) {
            timeProgressBar.setThumb(null);
            timeProgressBar.setSupportTouchable(isSupport);
        }
    }

    public void setSoundEnabled(boolean enabled) {
        soundButton.setEnabled(enabled);
    }

    public void setPlayEnabled(boolean isPlaying) {
        this.playButton.setEnabled(isPlaying);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // -1 marks an id with no mapping, and such clicks are dropped. Any other value reaches
        // toolBarListener as an operation code; for example, a tap on the play button sends 9.
        int operate = -1;
        if (i == com.mm.android.playmodule.R.id.play) {

            operate = 9;
        } else if (i == com.mm.android.playmodule.R.id.sound) {

            operate = 3;
        } else if (i == com.mm.android.playmodule.R.id.time_progressbar) {

            operate = 12;
        } else if (i == com.mm.android.playmodule.R.id.full_screen) {

            operate = 2;
        } else if (i == com.mm.android.playmodule.R.id.iv_play_speed) {

            operate = 13;
        }
        if (operate != -1) {
            toolBarListener.onToolbarClick(this, operate);
        }
    }

    /**
     * Restores the default control state: play is usable but unselected, and sound is disabled and
     * deselected through setSound(0). The progress bar is left untouched.
     */
    public void resetControls() {

        setPlayEnabled(true);
        setSoundEnabled(false);
        setPlay(false);
        setSound(0);
    }

    public void resetProgress() {
        timeProgressBar.reset();
    }

    /**
     * Does the same control reset as resetControls, preceded by a progress bar reset, so a single
     * call clears both the progress and the buttons.
     */
    public void resetToolBar() {
        timeProgressBar.reset();

        setPlayEnabled(true);
        setSoundEnabled(false);
        setPlay(false);
        setSound(0);
    }

    @Override
    public void onTrackingStart(PlaybackProgressListener listener) {
        // Each relay passes this tool bar rather than the incoming listener as the source, so the
        // outer listener always sees the tool bar as the sender.
        if (progressListener != null)
            progressListener.onTrackingStart(this);
    }

    @Override
    public void onProgressChanged(PlaybackProgressListener listener, int progress) {
        if (this.progressListener != null)
            this.progressListener.onProgressChanged(this, progress);
    }

    @Override
    public void onCurrentTimeTextChanged(PlaybackProgressListener listener, String time) {
        if (progressListener != null)
            progressListener.onCurrentTimeTextChanged(this, time);
        // The text view is updated after forwarding, and it is updated whether or not
        // progressListener is set.
        setCurrentTimeText(time);
    }

    @Override
    public void onTrackingStop(PlaybackProgressListener listener) {
        if (progressListener != null)
            progressListener.onTrackingStop(this);
    }

    @Override
    public void onProgressEnd(PlaybackProgressListener listener, int progress) {
        if (this.progressListener != null)
            this.progressListener.onProgressEnd(this, progress);
    }

    @Override
    public void onEndTimeTextChanged(PlaybackProgressListener listener, String time) {
        if (progressListener != null)
            progressListener.onEndTimeTextChanged(this, time);
        // Same order as the current-time relay: forward first, then update the end time text
        // unconditionally.
        setEndTimeText(time);
    }

    /**
     * Package-private accessor. It returns the no-op default until setToolBarListener is called.
     */
    PlaybackToolBarListener getToolBarListener() {
        return toolBarListener;
    }

    /** The record (6) and snapshot (7) buttons: the landscape bar has them. */
    ImageView recordButton;
    /**
     * The record and snapshot methods below check for null, so they do nothing while either field
     * holds no view.
     */
    ImageView snapshotButton;

    /**
     * Only 1 selects the record button; any other value deselects it.
     */
    public void setRecord(int recording) {
        if (recordButton != null) {
            recordButton.setSelected(recording == 1);
        }
    }

    public void setRecordEnabled(boolean enabled) {
        if (recordButton != null) {
            recordButton.setEnabled(enabled);
        }
    }

    public void setSnapshotEnabled(boolean enabled) {
        if (snapshotButton != null) {
            snapshotButton.setEnabled(enabled);
        }
    }
}
