/*
 * Shows one of two layouts inside a FrameLayout built in code for one play window. One is a PTZ
 * layout with a direction rudder and zoom buttons; the other shows a picture from the window's
 * PANORAMA_URL property. The settings live in the arguments bundle (ptz, panorama, mode as a
 * layout id, winId): newInstance and update write them and showMode reads them, so a re-created
 * view shows the last state. Rudder moves become PTZ commands for the window's channel, found
 * through the video view the PlayerListener supplies. Zoom taps go to the PlayerListener, and zoom
 * readings come back as messages on ptzHandler.
 */
package com.mm.android.playmodule.liveplaybackmix;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lorreno.videoview.Direction;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.mm.android.mobilecommon.entity.PtzReqParams;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.eventbus.event.ViewClickEvent;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.media.PlayerListener;
import com.mm.android.playmodule.ui.Rudder;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.greenrobot.eventbus.EventBus;

/**
 * The live view's PTZ and panorama panel for one window: the PTZ rudder with zoom
 * (play_module_ptz_icon_layout) or the device's panorama picture (play_module_panorama_layout),
 * switched by its mode button. The shown layout is the panel's state (PanoramaListener).
 */
public class PanoramaViewFragment extends Fragment implements View.OnClickListener {
    private PanoramaListener panoramaListener;
    private PlayerListener playerListener;
    private FrameLayout content;
    private Rudder rudder;
    private TextView zoomText;
    /**
     * what 1 carries the zoom value as a Double in obj, shown through a format string. Other
     * messages are ignored, as is any message before the PTZ layout has set zoomText.
     */
    private final Handler ptzHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 && zoomText != null) {
                zoomText.setText(getString(R.string.play_module_ptz_zoom, (Double) msg.obj));
            }
        }
    };

    public static PanoramaViewFragment newInstance(boolean vr, boolean ptz, boolean defaultView, int mode, int winId) {
        PanoramaViewFragment fragment = new PanoramaViewFragment();
        // The bundle must exist before put, which writes into the one getArguments returns.
        fragment.setArguments(new Bundle());
        fragment.put(vr, ptz, defaultView, mode, winId);
        return fragment;
    }

    private void put(boolean vr, boolean ptz, boolean defaultView, int mode, int winId) {
        Bundle args = getArguments();
        args.putBoolean("ptz", ptz);
        // The mode button shows only when both ptz and panorama are true (see showMode).
        args.putBoolean("panorama", vr || defaultView);
        // A mode of 0 picks the default layout, PTZ when ptz is true and panorama otherwise; any
        // other value is used as the layout id.
        args.putInt("mode", mode != 0 ? mode : ptz ? R.layout.play_module_ptz_icon_layout : R.layout.play_module_panorama_layout);
        args.putInt("winId", winId);
    }

    /** Shows the panel for another window or mode. */
    public void update(boolean vr, boolean ptz, boolean defaultView, int mode, int winId) {
        put(vr, ptz, defaultView, mode, winId);
        // Before onCreateView, content is null; the new arguments are shown when the view is made.
        if (content != null) {
            showMode();
        }
    }

    public void setPanoramaListener(PanoramaListener listener) {
        panoramaListener = listener;
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    /** Gets the PTZ zoom replies. */
    public Handler getPtzHandler() {
        return ptzHandler;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = new FrameLayout(inflater.getContext());
        showMode();
        return content;
    }

    private int winId() {
        return getArguments().getInt("winId");
    }

    private LCVideoView videoView() {
        // Null without a PlayerListener; each caller checks for it.
        return playerListener == null ? null : (LCVideoView) playerListener.findContentViewById(R.id.video_view);
    }

    private void showMode() {
        int mode = getArguments().getInt("mode");
        // The old layout is removed first, so content holds one mode's views. With attach true,
        // inflate returns content itself, whose lookups then find the new views.
        content.removeAllViews();
        View view = LayoutInflater.from(content.getContext()).inflate(mode, content, true);
        view.findViewById(R.id.iv_pano_view_close).setOnClickListener(this);
        View switchMode = view.findViewById(R.id.tv_pano_view_mode);
        switchMode.setOnClickListener(this);
        switchMode.setVisibility(getArguments().getBoolean("ptz") && getArguments().getBoolean("panorama") ? View.VISIBLE : View.GONE);
        if (mode == R.layout.play_module_ptz_icon_layout) {
            rudder = view.findViewById(R.id.rudder_ptz);
            zoomText = view.findViewById(R.id.tv_ptz_zoom);
            view.findViewById(R.id.iv_ptz_zoom_in).setOnClickListener(this);
            view.findViewById(R.id.iv_ptz_zoom_out).setOnClickListener(this);
            rudder.setRudderListener(new PtzMover());
            // Enables or disables the rudder at once from the window's current play state.
            refresh();
        } else {
            // Cleared so that refresh leaves the panorama layout alone.
            rudder = null;
            LCVideoView videoView = videoView();
            String url = videoView == null ? null : videoView.getStringProperty(winId(), "PANORAMA_URL");
            ImageView picture = view.findViewById(R.id.iv_panorama);
            // Loads only with a non-empty URL and an initialised ImageLoader; otherwise the image
            // view keeps what the layout gives it.
            if (url != null && !url.isEmpty() && ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().displayImage(url, picture);
            }
        }
    }

    /** The rudder moves only while the window plays. */
    public void refresh() {
        LCVideoView videoView = videoView();
        if (rudder != null) {
            rudder.setRudderEnabled(videoView != null && videoView.getPlayState(winId()) == PlayState.PLAYING);
        }
    }

    /** in: zoom in ("small" asks the screen for it), else out. */
    public void zoom(boolean in) {
        if (playerListener != null) {
            // Zoom out sends "big"; this runs whichever layout is showing.
            playerListener.onZoomRequested(winId(), in ? "small" : "big");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_pano_view_close) {
            EventBus.getDefault().post(new ViewClickEvent(v, null));
        } else if (id == R.id.tv_pano_view_mode) {
            // Toggles between the two layouts and stores the choice back in the arguments, so
            // showMode and later re-creation read it. The listener then gets the new layout id.
            int mode = getArguments().getInt("mode") == R.layout.play_module_ptz_icon_layout
                    ? R.layout.play_module_panorama_layout : R.layout.play_module_ptz_icon_layout;
            getArguments().putInt("mode", mode);
            showMode();
            if (panoramaListener != null) {
                panoramaListener.onPanoramaStateChanged(mode);
            }
        } else if (id == R.id.iv_ptz_zoom_in || id == R.id.iv_ptz_zoom_out) {
            zoom(id == R.id.iv_ptz_zoom_in);
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending zoom messages, so none reaches handleMessage after the fragment is
        // destroyed.
        ptzHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /** Sends the rudder's moves to the window's channel: a step for a tap, move and stop for a drag. */
    private class PtzMover implements Rudder.RudderListener {
        /**
         * The direction of the current drag, or null when not moving. It lets repeated reports of
         * the same direction send nothing.
         */
        private Direction moving;

        private void send(Direction direction, PtzReqParams.Operation operation, PtzReqParams.Duration duration) {
            LCVideoView videoView = videoView();
            // With no video view or no channel property, the command is skipped.
            DHChannel channel = videoView == null ? null : (DHChannel) videoView.getObjectProperty(winId(), "channelInfo");
            if (channel != null) {
                PtzReqParams params = new PtzReqParams(operation, PlayDialogHelper.toPtzDirection(direction));
                params.setDuration(duration);
                UnifiedApi.getDeviceProvider().controlPtz(channel.getUuid(), params, null);
            }
        }

        @Override
        public void onStartMove() {
        }

        @Override
        public void onDirectionChanged(Direction direction) {
            // A null direction ends a drag with one short Stop in the last direction, sent only if
            // a move was sent. A new direction sends a long Move, and the same direction again
            // sends nothing.
            if (direction == null) {
                if (moving != null) {
                    send(moving, PtzReqParams.Operation.Stop, PtzReqParams.Duration.Short);
                    moving = null;
                }
            } else if (direction != moving) {
                moving = direction;
                send(direction, PtzReqParams.Operation.Move, PtzReqParams.Duration.Long);
            }
        }

        @Override
        public void onDirectionClicked(Direction direction) {
            // A tap sends one short Move with no Stop after it.
            send(direction, PtzReqParams.Operation.Move, PtzReqParams.Duration.Short);
        }

        @Override
        public void onStopMove() {
        }
    }

    public interface PanoramaListener {
        /** mode: the layout the panel shows now. */
        void onPanoramaStateChanged(int mode);
    }
}
