package com.mm.android.playmodule.presenter;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.controller.CoverPresenter;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.helper.PlayControlView;
import com.mm.android.playmodule.media.PlayerListener;
import com.mm.android.playmodule.presenter.callback.CoverClickCallback;

/**
 * The window controller of a record's playback: over the cover, a play button (shown while the
 * record does not play) and the previous/next record buttons; their taps reach the screen as
 * onPlayButtonClick.
 */
public class CloudPlaybackPresenter extends PlaybackPresenter {
    private final SparseArray<Controls> controls = new SparseArray<>();
    private final CoverClickCallback coverClickCallback;

    /** listener is the screen (also its PlayControlView); coverClickCallback (may be null) hears taps on a cover. */
    public CloudPlaybackPresenter(LCVideoView videoView, PlayerListener listener, CoverClickCallback coverClickCallback, CoverPresenter cover) {
        super(videoView, listener, (PlayControlView) listener, cover);
        this.coverClickCallback = coverClickCallback;
    }

    /** A window's buttons. */
    private class Controls {
        final ImageView play;
        final ImageView last;
        final ImageView next;
        boolean playVisible = true;

        Controls(final int winId, FrameLayout frame) {
            View coverArea = new View(frame.getContext());
            coverArea.setOnClickListener(v -> {
                if (coverClickCallback != null && isCoverShowing(winId)) {
                    coverClickCallback.onCoverClick(winId);
                } else {
                    videoView.setSelectedWinID(winId);
                }
            });
            frame.addView(coverArea, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            play = button(winId, frame, "BTN_TAG_STOP_PLAY", R.drawable.play_module_btn_play, Gravity.CENTER);
            last = button(winId, frame, "BTN_TAG_LAST_RECORD", R.drawable.play_module_btn_last_record, Gravity.CENTER_VERTICAL | Gravity.START);
            next = button(winId, frame, "BTN_TAG_NEXT_RECORD", R.drawable.play_module_btn_next_record, Gravity.CENTER_VERTICAL | Gravity.END);
            last.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
        }

        private ImageView button(final int winId, FrameLayout frame, final String tag, int drawable, int gravity) {
            ImageView button = new ImageView(frame.getContext());
            button.setTag(tag);
            button.setBackgroundResource(drawable);
            button.setOnClickListener(v -> listener.onPlayButtonClick(winId, tag));
            int size = frame.getResources().getDimensionPixelSize(R.dimen.play_module_tool_button_size);
            frame.addView(button, new FrameLayout.LayoutParams(size, size, gravity));
            return button;
        }

        void update(PlayState state) {
            play.setVisibility(playVisible && state != PlayState.PLAYING && state != PlayState.LOADING ? View.VISIBLE : View.GONE);
        }
    }

    private Controls controls(int winId) {
        Controls found = controls.get(winId);
        if (found == null && videoView.getWindowView(winId) != null) {
            found = new Controls(winId, videoView.getWindowView(winId));
            controls.put(winId, found);
        }
        return found;
    }

    /** Lays the window's buttons over it; with switchable the previous/next buttons show. */
    public void initWindow(int winId, boolean switchable) {
        Controls window = controls(winId);
        if (window != null) {
            window.last.setVisibility(switchable ? View.VISIBLE : View.GONE);
            window.next.setVisibility(switchable ? View.VISIBLE : View.GONE);
            window.update(videoView.getPlayState(winId));
        }
    }

    /** Whether there is a record before and after the one played (setSwitchButtonsEnabled callers point here). */
    public void setRecordSwitchEnabled(int winId, boolean last, boolean next) {
        Controls window = controls(winId);
        if (window != null) {
            window.last.setEnabled(last);
            window.next.setEnabled(next);
        }
    }

    /** The play button shows (while the record does not play) or not at all. */
    public void setPlayButtonVisible(int winId, boolean visible) {
        Controls window = controls(winId);
        if (window != null) {
            window.playVisible = visible;
            window.update(videoView.getPlayState(winId));
        }
    }

    /** The paused window's play button (setPauseViewVisible callers point here). */
    public void setPauseViewVisible(int winId, boolean visible) {
        setPlayButtonVisible(winId, visible);
    }

    /** The previous/next record buttons show. */
    public void setBottomBarVisible(int winId, boolean visible) {
        Controls window = controls(winId);
        if (window != null) {
            window.last.setVisibility(visible ? View.VISIBLE : View.GONE);
            window.next.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void updateControls(int winId) {
        Controls window = controls(winId);
        if (window != null) {
            window.update(videoView.getPlayState(winId));
        }
    }

    public void showErrorTip(int winId) {
        showState(winId, R.string.play_module_window_play_failed);
    }

    /** The day has no record to play. */
    public void showNoRecordCover(int winId) {
        showState(winId, R.string.play_record_no_record);
    }

    /** Lays the window out again (after its size changed). */
    public void refreshLayout(int winId) {
        videoView.reload(winId);
    }

    @Override
    public void onPlayStateChanged(int windowIndex) {
        super.onPlayStateChanged(windowIndex);
        updateControls(windowIndex);
        if (videoView.getPlayState(windowIndex) == PlayState.PAUSE) {
            listener.onPlayPaused(windowIndex);
        }
    }

    @Override
    public void release() {
        controls.clear();
        super.release();
    }
}
