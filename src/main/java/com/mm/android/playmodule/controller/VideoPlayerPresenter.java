/*
 * Shows the state of each live window on its cover and keeps its title and talking mark, building
 * on PlaybackPresenter, which supplies videoView and the overlay, state, cover and play-view
 * helpers used here. Each method looks up the window's Overlay by winId and does nothing to it
 * when there is none. Most calls end in showState with a string resource, or set an overlay flag
 * and then call updateTitle so the title is redrawn.
 */
package com.mm.android.playmodule.controller;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.helper.PlayControlView;
import com.mm.android.playmodule.media.PlayerListener;

/**
 * The live windows' covers: PlaybackPresenter's, with the live states (offline, camera closed,
 * talking) and the window titles.
 */
public class VideoPlayerPresenter extends PlaybackPresenter {

    public VideoPlayerPresenter(LCVideoView videoView, PlayerListener listener, PlayControlView controlView, CoverPresenter cover) {
        super(videoView, listener, controlView, cover);
    }

    /** Shows the state the window is in now. */
    public void refreshState(int winId) {
        // Playing hides the overlay and loading shows the loading text. In any other state the
        // play view shows only if the window is not waiting for a password and can play; otherwise
        // nothing changes.
        PlayState state = videoView.getPlayState(winId);
        if (state == PlayState.PLAYING) {
            Overlay overlay = overlay(winId);
            if (overlay != null) {
                overlay.hide();
            }
        } else if (state == PlayState.LOADING) {
            showState(winId, R.string.play_module_window_loading);
        } else if (!videoView.isWaitingPassword(winId) && videoView.canPlay(winId)) {
            showPlayView(winId);
        }
    }

    public void setWindowTitle(int winId, String title) {
        Overlay overlay = overlay(winId);
        if (overlay != null) {
            // A null title is stored as "", so updateTitle never receives null.
            overlay.windowTitle = title == null ? "" : title;
            overlay.updateTitle();
        }
    }

    public void showOffline(int winId) {
        showState(winId, R.string.play_module_window_offline);
    }

    public void showCameraClosed(int winId, boolean canOpen) {
        // canOpen only picks which closed-camera text is shown.
        showState(winId, canOpen ? R.string.play_module_window_camera_closed_open : R.string.play_module_window_camera_closed);
    }

    /** The window's cover is now the picture at url (written fresh). */
    public void updateCover(int winId, String url) {
        setCover(winId, url);
    }

    /** talkOverStream: the talk shares the preview's link. */
    public void showTalkView(int winId, boolean talkOverStream) {
        Overlay overlay = overlay(winId);
        if (overlay != null) {
            // Only the talking flag changes; the title is redrawn from it.
            overlay.talking = true;
            overlay.updateTitle();
        }
    }

    public void hideTalkView(int winId) {
        Overlay overlay = overlay(winId);
        if (overlay != null) {
            overlay.talking = false;
            overlay.updateTitle();
        }
    }

    /** The window lost its channel. */
    @Override
    public void resetWindow(int winId) {
        // The parent's reset runs first, so the cleared title and the default cover are what the
        // window shows last.
        super.resetWindow(winId);
        setWindowTitle(winId, "");
        setDefaultCover(winId, R.drawable.play_module_common_defaultcover_big);
    }
}
