/*
 * Keeps, for each window index of an LCVideoView, a cover, a no-record notice and a back button
 * inside the window's FrameLayout, and turns the view's events into Callback calls. Each overlay
 * is built on first need, kept in a SparseArray and reused, and bringToFront raises it whenever it
 * shows. A window whose FrameLayout is null gets no overlay, so the methods show nothing for it,
 * though setLandscapeMode still reports the screen mode.
 */
package com.mm.android.lc.ipDevice.play;

import android.content.res.Configuration;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.VideoPlayer;
import com.lorreno.videoview.VideoViewListener;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.controller.CoverPresenter;

/**
 * The LAN record player's window: a cover while the record does not play (a tap on it plays), a
 * "no record" notice for a day or time without records, a back button over the window in
 * landscape, and the window's state told to the screen (Callback).
 */
public class IPRecordCoverController extends VideoPlayer implements VideoViewListener {
    /** What the record window tells its screen. */
    public interface Callback {
        void onPlayLoading(int windowId);

        /** The stream failed while it was wanted. */
        void onPlayInterrupted(int windowId);

        void onPlayStopped(int windowId);

        /** The back button over the window (landscape). */
        void onWindowBackClick(int windowId);

        /** A tap on the cover: "BTN_TAG_PLAY". */
        void onCoverButtonClick(int windowId, String tag);

        /** The window went from playing to paused or back. */
        void onPlayPauseChanged(int windowId);

        void onSoundStateChanged(int windowId);

        void onRecordFailed(int windowId);

        void onSnapshotFailed(int windowId);

        /** 101 full screen, 102 normal. */
        void onScreenModeChanged(int mode);
    }

    private final Callback callback;
    private final CoverPresenter coverPresenter;
    /**
     * These three maps hold at most one overlay per window index, added on first need by cover(),
     * showNoRecordView and setLandscapeMode and never removed here.
     */
    private final SparseArray<ImageView> covers = new SparseArray<>();
    private final SparseArray<TextView> noRecordViews = new SparseArray<>();
    private final SparseArray<ImageView> backButtons = new SparseArray<>();
    /**
     * The last state seen per window, which onWindowStateChanged compares against so it reports
     * only a switch between PLAYING and PAUSE.
     */
    private final SparseArray<PlayState> states = new SparseArray<>();

    public IPRecordCoverController(LCVideoView videoView, Callback callback, CoverPresenter coverPresenter) {
        super(videoView);
        this.callback = callback;
        this.coverPresenter = coverPresenter;
        // Registers the controller on the view so the overridden listener methods below receive
        // its events.
        videoView.addListener(this);
    }

    @Override
    public void onWindowStateChanged(int windowIndex, PlayState state) {
        // The old state is read before the put; on a window's first event it is null, so no pause
        // change can be reported then.
        PlayState old = states.get(windowIndex);
        states.put(windowIndex, state);
        ImageView cover = covers.get(windowIndex);
        // Only PLAYING hides the cover, and only one already built; no other state hides it.
        if (cover != null && state == PlayState.PLAYING) {
            cover.setVisibility(View.GONE);
        }
        if (state == PlayState.LOADING) {
            callback.onPlayLoading(windowIndex);
        } else if (state == PlayState.STOPPED || state == PlayState.FINISHED) {
            showCover(windowIndex);
            callback.onPlayStopped(windowIndex);
        } else if ((state == PlayState.PAUSE && old == PlayState.PLAYING) || (state == PlayState.PLAYING && old == PlayState.PAUSE)) {
            callback.onPlayPauseChanged(windowIndex);
        }
    }

    @Override
    public void onPlayError(int windowIndex, String code, int type) {
        // Every play error is passed on as an interruption; code and type are dropped.
        callback.onPlayInterrupted(windowIndex);
    }

    @Override
    public void onAudioChanged(int isOpen) {
        callback.onSoundStateChanged(videoView.getSelectedWinID());
    }

    private FrameLayout frame(int windowIndex) {
        return videoView.getWindowView(windowIndex);
    }

    private ImageView cover(final int windowIndex) {
        ImageView cover = covers.get(windowIndex);
        FrameLayout frame = frame(windowIndex);
        // Built once per window; later calls return the stored view. A tap on it always sends the
        // play tag for that window.
        if (cover == null && frame != null) {
            cover = new ImageView(frame.getContext());
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cover.setOnClickListener(v -> callback.onCoverButtonClick(windowIndex, "BTN_TAG_PLAY"));
            frame.addView(cover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            covers.put(windowIndex, cover);
        }
        return cover;
    }

    public void setDefaultCover(int windowIndex, int drawableRes) {
        ImageView cover = cover(windowIndex);
        // Only an empty cover takes the placeholder, so a picture already set is not replaced.
        if (cover != null && cover.getDrawable() == null) {
            cover.setImageResource(drawableRes);
        }
    }

    /** The cover shows unless the window plays. */
    public void showCover(int windowIndex) {
        ImageView cover = cover(windowIndex);
        // Three conditions must hold: a cover could be built, the CoverPresenter allows covers,
        // and the view itself says the window is not playing.
        if (cover != null && coverPresenter.isCoverVisible() && videoView.getPlayState(windowIndex) != PlayState.PLAYING) {
            cover.setVisibility(View.VISIBLE);
            cover.bringToFront();
        }
    }

    public void showNoRecordView(int windowIndex) {
        TextView notice = noRecordViews.get(windowIndex);
        FrameLayout frame = frame(windowIndex);
        // Created on first use as an opaque black layer over the whole window with centred white
        // text, so the video under it is hidden.
        if (notice == null && frame != null) {
            notice = new TextView(frame.getContext());
            notice.setText(R.string.play_module_media_play_no_record_here);
            notice.setGravity(Gravity.CENTER);
            notice.setBackgroundColor(0xFF000000);
            notice.setTextColor(0xFFFFFFFF);
            frame.addView(notice, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            noRecordViews.put(windowIndex, notice);
        }
        if (notice != null) {
            notice.setVisibility(View.VISIBLE);
            notice.bringToFront();
        }
    }

    public void hideNoRecordView(int windowIndex) {
        TextView notice = noRecordViews.get(windowIndex);
        if (notice != null) {
            notice.setVisibility(View.GONE);
        }
    }

    public boolean isNoRecordViewShowing(int windowIndex) {
        TextView notice = noRecordViews.get(windowIndex);
        return notice != null && notice.getVisibility() == View.VISIBLE;
    }

    /**
     * The screen's overlay shows (landscape true) or hides; in a landscape screen a back button
     * shows over the window with it, and the screen mode (101 full screen, 102 not) is told.
     */
    public void setLandscapeMode(final int windowIndex, boolean landscape) {
        // The request counts only when the device really is landscape: true in portrait becomes
        // false, hides the back button and reports 102.
        landscape = landscape && videoView.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        ImageView back = backButtons.get(windowIndex);
        FrameLayout frame = frame(windowIndex);
        // The back button is built only for a landscape request; a portrait call before any
        // landscape one has nothing to hide.
        if (back == null && frame != null && landscape) {
            back = new ImageView(frame.getContext());
            back.setImageResource(R.drawable.play_module_common_title_back);
            back.setOnClickListener(v -> callback.onWindowBackClick(windowIndex));
            frame.addView(back, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
            backButtons.put(windowIndex, back);
        }
        if (back != null) {
            back.setVisibility(landscape ? View.VISIBLE : View.GONE);
            back.bringToFront();
        }
        // The mode is reported on every call, even when the window has no frame.
        callback.onScreenModeChanged(landscape ? 101 : 102);
    }
}
