/*
 * Extends VideoPlayer and registers itself as the video view's listener, so the view's window and
 * play callbacks land here. For each window it creates an Overlay (cover picture, title, state
 * text) on demand, adds it to that window's frame and keeps it by window id until release.
 * Play-state changes switch the overlay: loading shows a loading text, playing hides cover and
 * state, and stopping shows tap-to-play unless the window waits for a password. Each event is then
 * forwarded to the PlayerListener. The CoverPresenter's flags decide which overlay parts may
 * become visible.
 */
package com.mm.android.playmodule.controller;

import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PageChange;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.VideoPlayer;
import com.lorreno.videoview.VideoViewListener;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.helper.PlayControlView;
import com.mm.android.playmodule.media.PlayerListener;
import com.mm.android.playmodule.utils.CoverImageRequest;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Keeps what each window of an LCVideoView shows over its video (cover, title, state) and tells
 * the screen what happens in the windows: a window opened or tapped, playing, stopped, refused
 * its stream password or failed, a recording or snapshot done.
 */
public class PlaybackPresenter extends VideoPlayer implements VideoViewListener {
    protected final PlayerListener listener;
    protected final PlayControlView controlView;
    protected final CoverPresenter cover;
    /**
     * Keyed by window id; filled only through overlay() and emptied by release.
     */
    private final SparseArray<Overlay> overlays = new SparseArray<>();

    public PlaybackPresenter(LCVideoView videoView, PlayerListener listener, PlayControlView controlView, CoverPresenter cover) {
        super(videoView);
        this.listener = listener;
        this.controlView = controlView;
        this.cover = cover;
        // From here the video view calls this object for every window event.
        videoView.addListener(this);
    }

    /** A window's cover, title and state views, laid over its video. */
    class Overlay {
        /**
         * All three views use the video view's context and are added to the window frame by the
         * constructor.
         */
        final ImageView cover = new ImageView(videoView.getContext());
        final TextView title = new TextView(videoView.getContext());
        final TextView state = new TextView(videoView.getContext());
        String windowTitle = "";
        /** The state shown now: a tap on the password states asks the password, on a stopped window plays it. */
        int textRes;
        /**
         * When set, updateTitle appends the talking label, e.g. "Door" becomes "Door" plus that
         * label.
         */
        boolean talking;

        /**
         * The views are added as cover, then title, then state; a FrameLayout draws later children
         * on top, so title and state appear above the cover.
         */
        Overlay(final int winId, FrameLayout frame) {
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cover.setImageResource(R.drawable.play_module_common_defaultcover_big);
            frame.addView(cover, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            title.setTextColor(Color.WHITE);
            frame.addView(title, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
            state.setTextColor(Color.WHITE);
            state.setGravity(Gravity.CENTER);
            state.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayState playState = videoView.getPlayState(winId);
                    // Password states are checked first. A tap on one asks the listener for
                    // authentication, flagging whether the last key was refused. Otherwise a
                    // stopped or finished window is restarted, and taps in any other state do
                    // nothing.
                    if (textRes == R.string.play_module_window_password || textRes == R.string.play_module_window_password_error) {
                        listener.onWindowAuthState(winId, 0, textRes == R.string.play_module_window_password_error);
                    } else if (playState == PlayState.STOPPED || playState == PlayState.FINISHED) {
                        listener.onWindowRestart(winId);
                    }
                }
            });
            frame.addView(state, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // The title shows only when both titleVisible and showToolBar are set.
            title.setVisibility(PlaybackPresenter.this.cover.titleVisible && PlaybackPresenter.this.cover.showToolBar ? View.VISIBLE : View.GONE);
        }

        void show(int textRes) {
            // A textRes of 0 means no state: the old text stays but is hidden. The cover's
            // visibility is reapplied on each call, so show brings back a cover that hide removed.
            this.textRes = textRes;
            cover.setVisibility(PlaybackPresenter.this.cover.coverVisible ? View.VISIBLE : View.GONE);
            if (textRes != 0) {
                state.setText(textRes);
            }
            state.setVisibility(PlaybackPresenter.this.cover.stateVisible && textRes != 0 ? View.VISIBLE : View.GONE);
        }

        void updateTitle() {
            // Rebuilds the title from windowTitle on each call, so the talking label never piles
            // up.
            title.setText(talking ? windowTitle + " " + title.getResources().getString(R.string.play_module_window_talking) : windowTitle);
        }

        void hide() {
            // The title is left as it is.
            cover.setVisibility(View.GONE);
            state.setVisibility(View.GONE);
        }
    }

    protected Overlay overlay(int winId) {
        // Returns null while the window has no view yet, so every caller checks. Each window gets
        // only one overlay.
        Overlay overlay = overlays.get(winId);
        if (overlay == null && videoView.getWindowView(winId) != null) {
            overlay = new Overlay(winId, videoView.getWindowView(winId));
            overlays.put(winId, overlay);
        }
        return overlay;
    }

    protected void showState(int winId, int textRes) {
        Overlay overlay = overlay(winId);
        if (overlay != null) {
            overlay.show(textRes);
        }
    }

    public void setCover(int winId, String url) {
        Overlay overlay = overlay(winId);
        // Does nothing when the URL is null or ImageLoader is not initialised, and does not change
        // visibility.
        if (overlay != null && url != null && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, overlay.cover);
        }
    }

    public void setDefaultCover(int winId, int drawableRes) {
        Overlay overlay = overlay(winId);
        if (overlay != null) {
            // Sets the picture, then show(0) makes the cover visible and hides any state.
            overlay.cover.setImageResource(drawableRes);
            overlay.show(0);
        }
    }

    /** The default picture as the window's cover. */
    public void showDefaultCover(int winId) {
        // Uses the same default picture that each overlay starts with.
        setDefaultCover(winId, R.drawable.play_module_common_defaultcover_big);
    }

    /** Shows the window's cover (the picture set last) over its video, without a state. */
    public void refreshCover(int winId) {
        // Unlike hideCover, this keeps the cover's picture and only clears the state.
        Overlay overlay = overlay(winId);
        if (overlay != null) {
            overlay.show(0);
        }
    }

    public boolean isCoverShowing(int winId) {
        // Returns false when the window has no overlay; calling it builds one if the window's view
        // exists.
        Overlay overlay = overlay(winId);
        return overlay != null && overlay.cover.getVisibility() == View.VISIBLE;
    }

    /** Loads url as the window's cover (listener hears the picture's loading; request, when given, fetches and decrypts it). */
    public void loadCover(int winId, String url, ImageLoadingListener listener, CoverImageRequest request) {
        // A given request takes precedence over ImageLoader. Without a request and without an
        // initialised ImageLoader, nothing loads and the image listener is not called.
        Overlay overlay = overlay(winId);
        if (overlay == null || url == null) {
            return;
        }
        if (request != null) {
            request.load(url, overlay.cover, listener);
        } else if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, overlay.cover, listener);
        }
    }

    /** Hides the window's cover and state: its video shows. */
    public void hideCover(int winId) {
        // Leaves the picture, so a later show brings back the same cover.
        Overlay overlay = overlay(winId);
        if (overlay != null) {
            overlay.hide();
        }
    }

    /** Hides the key's tip (the video key's state) from the window. */
    public void hideEncryptedCover(int winId) {
        // Acts only when a password state is shown. Resetting textRes to 0 stops a later tap from
        // asking for the password; the cover is not touched.
        Overlay overlay = overlay(winId);
        if (overlay != null && (overlay.textRes == R.string.play_module_window_password || overlay.textRes == R.string.play_module_window_password_error)) {
            overlay.state.setVisibility(View.GONE);
            overlay.textRes = 0;
        }
    }

    public void showPlayView(int winId) {
        showState(winId, R.string.play_module_window_tap_to_play);
    }

    public void showPasswordView(int winId) {
        showState(winId, R.string.play_module_window_password);
    }

    public void showKeyErrorView(int winId) {
        showState(winId, R.string.play_module_window_password_error);
    }

    /** The landscape title bar's height, which the window's title keeps clear of. */
    public void setTitleBarHeight(int winId, int height) {
        // Moves the title down by height pixels so it sits below the bar.
        Overlay overlay = overlay(winId);
        if (overlay != null) {
            overlay.title.setTranslationY(height);
        }
    }

    private void markSelected(int windowIndex) {
        // Only windows that already have an overlay are marked; the selected window's title gets
        // the selected state.
        for (int i = 0; i < overlays.size(); i++) {
            overlays.valueAt(i).title.setSelected(overlays.keyAt(i) == windowIndex);
        }
    }

    @Override
    public void release() {
        // The overlays are forgotten before the player is released; a later overlay() call builds
        // new ones.
        overlays.clear();
        super.release();
    }

    @Override
    public void onWindowOpened(int windowIndex) {
        // Builds the overlay as soon as the window opens, before any cover or state is set.
        overlay(windowIndex);
        listener.loadWindowChannel(windowIndex);
    }

    @Override
    public void onWindowSelected(int windowIndex) {
        markSelected(windowIndex);
        listener.onWindowZoom(windowIndex, 1f, 0f);
    }

    @Override
    public void onPlayStateChanged(int windowIndex) {
        // Loading, playing and stopped/finished each change the overlay; any other state changes
        // nothing here, but onWindowStateChanged is still called at the end for every state.
        PlayState state = videoView.getPlayState(windowIndex);
        if (state == PlayState.LOADING) {
            showState(windowIndex, R.string.play_module_window_loading);
        } else if (state == PlayState.PLAYING) {
            Overlay overlay = overlay(windowIndex);
            if (overlay != null) {
                overlay.hide();
            }
            controlView.enableOrientationDetection();
            listener.onWindowPlaying(windowIndex);
            listener.onStreamStarted(windowIndex);
        } else if (state == PlayState.STOPPED || state == PlayState.FINISHED) {
            // A window waiting for its password keeps the password text instead of tap-to-play.
            if (!videoView.isWaitingPassword(windowIndex)) {
                showPlayView(windowIndex);
            }
            listener.onPlayStopped(windowIndex);
            listener.onPreviewStopped(windowIndex);
        }
        listener.onWindowStateChanged(windowIndex);
    }

    /** The stream refused its password (the video key): the screen asks it. */
    @Override
    public void onPasswordError(int windowIndex, boolean keyMissing) {
        // A missing key shows the password prompt, and a refused key shows the key-error text. The
        // third argument to onWindowAuthState is true only when a key was given and refused.
        if (keyMissing) {
            showPasswordView(windowIndex);
        } else {
            showKeyErrorView(windowIndex);
        }
        listener.onAuthRequired(windowIndex, false);
        listener.onWindowAuthState(windowIndex, 7, !keyMissing);
    }

    @Override
    public void onPlayError(int windowIndex, String code, int type) {
        // Any play error shows the same failed text; the listener gets the code and type.
        showState(windowIndex, R.string.play_module_window_play_failed);
        listener.onPlayError(windowIndex, code, type);
    }

    @Override
    public void onRecordStatusChanged(int cellWindowIndex) {
        listener.onRecordToggled(cellWindowIndex);
    }

    @Override
    public void onSnapshotResult(int cellWindowIndex) {
        // Success is judged only by a non-empty snapshot path on the window.
        String path = videoView.getStringProperty(cellWindowIndex, LCVideoView.SNAP_IMAGE_PATH);
        if (path == null || path.isEmpty()) {
            listener.onCaptureFailed(cellWindowIndex);
        } else {
            listener.onSnapshotTaken(cellWindowIndex);
        }
    }

    @Override
    public void onPageSelected(int windowIndex, int pageIndex, int totalCount, PageChange change) {
        listener.onPageChanged(windowIndex, pageIndex, totalCount, change);
    }

    @Override
    public void onAudioChanged(int isOpen) {
        // Reports the selected window, not the isOpen value.
        listener.onSoundChanged(videoView.getSelectedWinID());
    }
}
