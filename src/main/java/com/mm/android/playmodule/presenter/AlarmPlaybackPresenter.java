package com.mm.android.playmodule.presenter;

import android.util.SparseBooleanArray;

import com.lorreno.videoview.LCVideoView;
import com.mm.android.playmodule.controller.CoverPresenter;
import com.mm.android.playmodule.media.PlayerListener;
import com.mm.android.playmodule.presenter.callback.CoverClickCallback;

/**
 * The window controller of an alarm message's video: a cloud record's controls, and over the
 * alarm's picture the note that the alarm left no record. A GIF picture is the alarm's own moving
 * clip, so it is shown without that note.
 */
public class AlarmPlaybackPresenter extends CloudPlaybackPresenter {
    private final SparseBooleanArray gifCovers = new SparseBooleanArray();

    public AlarmPlaybackPresenter(LCVideoView videoView, PlayerListener listener, CoverClickCallback coverClickCallback, CoverPresenter cover) {
        super(videoView, listener, coverClickCallback, cover);
    }

    public void setGifCover(int winId, boolean gif) {
        gifCovers.put(winId, gif);
    }

    /** The alarm has no record to play. */
    public void showNoRecord(int winId) {
        if (gifCovers.get(winId)) {
            refreshCover(winId);
        } else {
            showNoRecordCover(winId);
        }
    }

    /** The alarm's picture again, without the note. */
    public void hideNoRecord(int winId) {
        refreshCover(winId);
    }
}
