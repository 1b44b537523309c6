/*
 * Keeps one lazily built cover ImageView for each window index of an LCVideoView and reports
 * window states to a PlayerCallback. Every state change first runs updateCoverView, which hides
 * the cover while the view says the window plays and otherwise shows it when the CoverPresenter
 * allows. The cover holds the channel's last picture if setCover found its file, or else a
 * placeholder from setDefaultCover, and a tap on it asks the screen to play.
 */
package com.mm.android.lc.ipDevice.play;

import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.VideoPlayer;
import com.mm.android.lc.ipDevice.play.callback.PlayerCallback;
import com.mm.android.playmodule.controller.CoverPresenter;

import java.io.File;

/**
 * The LAN player's windows: a cover over each window (its last picture, or a placeholder) while
 * it does not play, a tap on it to play, and the window states told to the screen.
 */
public class IPVideoController extends VideoPlayer {
    private final PlayerCallback callback;
    private final CoverPresenter coverPresenter;
    private final SparseArray<ImageView> covers = new SparseArray<>();

    public IPVideoController(LCVideoView videoView, PlayerCallback callback, CoverPresenter coverPresenter) {
        super(videoView);
        this.callback = callback;
        this.coverPresenter = coverPresenter;
    }

    @Override
    public void onWindowStateChanged(int windowIndex, PlayState state) {
        updateCoverView(windowIndex);
        if (state == PlayState.LOADING) {
            callback.onWindowPrepared(windowIndex);
            // Each LOADING also reports mode 101, which PlayerCallback calls live.
            callback.onPlaybackModeChanged(101);
        } else if (state == PlayState.STOPPED || state == PlayState.FINISHED) {
            callback.onWindowStopped(windowIndex);
        }
    }

    @Override
    public void resetWindow(int windowIndex) {
        // The base reset runs first, so the screen hears of the reset only after the window has
        // been reset.
        super.resetWindow(windowIndex);
        callback.onWindowReset(windowIndex);
    }

    private ImageView cover(final int windowIndex) {
        ImageView cover = covers.get(windowIndex);
        FrameLayout frame = videoView.getWindowView(windowIndex);
        // Built on first need and stored; a window without a frame gets no cover, and the setters
        // then do nothing.
        if (cover == null && frame != null) {
            cover = new ImageView(frame.getContext());
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cover.setOnClickListener(v -> callback.onWindowPlayRequest(windowIndex));
            frame.addView(cover, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            covers.put(windowIndex, cover);
        }
        return cover;
    }

    public void setDefaultCover(int windowIndex, int drawableRes) {
        ImageView cover = cover(windowIndex);
        if (cover != null && cover.getDrawable() == null) {
            cover.setImageResource(drawableRes);
        }
    }

    /** The picture file last taken of the window's channel, when there is one. */
    public void setCover(int windowIndex, String picturePath) {
        ImageView cover = cover(windowIndex);
        // A null path or a missing file leaves the current image as it is, placeholder included.
        if (cover != null && picturePath != null && new File(picturePath).exists()) {
            cover.setImageBitmap(BitmapFactory.decodeFile(picturePath));
        }
    }

    public void showCoverView(int windowIndex) {
        ImageView cover = cover(windowIndex);
        // Unlike updateCoverView, this does not check the play state.
        if (cover != null && coverPresenter.isCoverVisible()) {
            cover.setVisibility(View.VISIBLE);
            cover.bringToFront();
        }
    }

    /** The cover hides while the window plays and shows otherwise. */
    public void updateCoverView(int windowIndex) {
        if (videoView.getPlayState(windowIndex) == PlayState.PLAYING) {
            // Uses covers.get rather than cover(), so hiding never builds a cover that does not
            // exist yet.
            ImageView cover = covers.get(windowIndex);
            if (cover != null) {
                cover.setVisibility(View.GONE);
            }
        } else {
            showCoverView(windowIndex);
        }
    }
}
