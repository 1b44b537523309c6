/*
 * Runs single-window playback of recorded video and keeps a portrait toolbar and a landscape
 * toolbar in the same state. bindViews makes this fragment the listener of both toolbars.
 * bindVideoView makes it the video view's listener, so player events such as playing, snapshot and
 * sound change update both bars together. A change of orientation sets fullScreen, swaps the title
 * and controller layout for the landscape overlay, and hides the controls; tapping the window
 * toggles them again. Delayed work, such as hiding toolbars or the snapshot thumbnail and the
 * toast at seek start, goes through the base handler and returns in handleMessage.
 */
package com.mm.android.playmodule.fragment;

import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlayState;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.command.CloudRecordCamera;
import com.lorreno.videoview.command.DevRecordCamera;
import com.lorreno.videoview.VideoPlayer;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.presenter.BasePlaybackPresenter;
import com.mm.android.playmodule.presenter.CloudPlaybackPresenter;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.media.PlayerListener;
import com.mm.android.playmodule.controller.builder.CoverPresenterBuilder;
import com.mm.android.playmodule.ui.HorizontalPlaybackToolBar;
import com.mm.android.playmodule.ui.PlaybackProgressListener;
import com.mm.android.playmodule.ui.PlaybackToolBarListener;
import com.mm.android.playmodule.ui.RecordProgressBar;
import com.mm.android.playmodule.ui.ThumbImageView;
import com.mm.android.playmodule.ui.VerticalPlaybackToolBar;
import com.mm.android.playmodule.utils.MediaPlayFuncSupportUtils;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;
import com.mm.android.report.sdk.SensorsDataInstrumented;
import com.mm.android.unifiedapimodule.UnifiedApi;

/**
 * Subclasses add their own views through initSubViews2 and can replace the playback controller by
 * overriding createPresenter(LCVideoView).
 */
public abstract class MediaPlaybackBaseFragment extends MediaPlayBaseFragment implements View.OnClickListener, PlayerListener, RecordProgressBar.RecordProgressListener, ThumbImageView.ThumbClickListener, PlaybackToolBarListener {
    /**
     * Portrait toolbar; every state change made to horizontalToolBar is mirrored here.
     */
    VerticalPlaybackToolBar verticalToolBar;
    protected RelativeLayout landscapeTopToolbarLayout;
    RelativeLayout leftToolbarLayout;
    ImageView landscapeImage;
    /**
     * Landscape bottom toolbar; showControls shows it only while fullScreen is true.
     */
    HorizontalPlaybackToolBar horizontalToolBar;
    TextView titleText;
    ThumbImageView thumbImageView;
    int windowIndex;

    private ImageView lockButton;
    private RelativeLayout controllerLayout;
    private LinearLayout rightToolbarLayout;
    /**
     * Set by showControls and cleared by hideControls; onWindowZoom reads it to decide which of
     * the two to call.
     */
    private boolean controlsVisible;

    /**
     * Delegates to createPresenter(LCVideoView), so a subclass changes the controller by
     * overriding that one method.
     */
    @Override
    protected VideoPlayer createVideoController(LCVideoView videoView) {
        return this.createPresenter(videoView);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.play_module_fragment_play_back_layout, null);
        return rootView;
    }

    @Override
    protected void initSubViews(View view) {
        this.bindViews(view);
    }

    @Override
    protected void bindTitleListener(CommonTitle titleBar) {
        super.bindTitleListener(titleBar);
        titleBar.setVisibleBottom(8);
        titleBar.setTitleLeft(R.drawable.common_image_nav_back);
        titleBar.setTitleGravity(Gravity.START);
    }

    /**
     * Order matters: the shared views are found and their listeners set first, then initSubViews2
     * runs, then the initial enabled states are applied.
     */
    private void bindViews(View rootView) {
        this.verticalToolBar = (VerticalPlaybackToolBar)rootView.findViewById(R.id.vertical_tool_bar);
        this.verticalToolBar.setToolBarListener(this);
        this.verticalToolBar.setRecordProgressBarListener(this);
        this.landscapeTopToolbarLayout = (RelativeLayout)rootView.findViewById(R.id.play_back_landscape_top_toolbar_layout);
        ImageView topBackImpv = (ImageView)rootView.findViewById(R.id.iv_landscape_preview_back);
        topBackImpv.setOnClickListener(this);
        this.titleText = (TextView)rootView.findViewById(R.id.tv_landscape_title);
        this.rightToolbarLayout = (LinearLayout)rootView.findViewById(R.id.play_back_landscape_right_toolbar_layout);
        this.leftToolbarLayout = (RelativeLayout)rootView.findViewById(R.id.play_back_landscape_left_toolbar_layout);
        this.lockButton = (ImageView)rootView.findViewById(R.id.iv_landscape_lock);
        this.controllerLayout = (RelativeLayout)rootView.findViewById(R.id.media_playback_controller);
        this.lockButton.setOnClickListener(this);
        this.horizontalToolBar = (HorizontalPlaybackToolBar)rootView.findViewById(R.id.play_back_landscape_bottom_toolbar_layout);
        this.horizontalToolBar.setToolBarListener(this);
        this.horizontalToolBar.setRecordProgressBarListener(this);
        this.thumbImageView = (ThumbImageView)rootView.findViewById(R.id.iv_thumb_img);
        // The thumbnail starts hidden; only onSnapshotTaken shows it, and MSG_HIDE_THUMB or a
        // rotation hides it again.
        this.thumbImageView.hide();
        this.thumbImageView.setThumbImageOnClickListener(this);
        this.initSubViews2(rootView);
        // Before playback starts only play is enabled; sound, record and snapshot stay disabled
        // until onWindowPlaying enables them.
        this.verticalToolBar.setPlayEnabled(true);
        this.verticalToolBar.setSoundEnabled(false);
        this.horizontalToolBar.setPlayEnabled(true);
        this.horizontalToolBar.setSoundEnabled(false);
        this.horizontalToolBar.setRecordEnabled(false);
        this.horizontalToolBar.setSnapshotEnabled(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // fullScreen must be set before the controls are touched, because showControls reads it to
        // choose which toolbars to show.
        this.fullScreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Hiding the controls and the thumbnail after the layout swap means no landscape overlay
        // stays on screen in portrait; the user brings it back by tapping the window.
        this.applyOrientation(newConfig);
        this.hideControls();
        this.thumbImageView.hide();
    }

    /**
     * Portrait shows the title bar, the controller layout and the status bar; any other
     * orientation hides all three.
     */
    void applyOrientation(Configuration config) {
        if(config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.controllerLayout.setVisibility(View.VISIBLE);
            this.getTitleBar().setVisibility(View.VISIBLE);
            ClickUtils.showStatusBar(this.getActivity());
        } else {
            this.getTitleBar().setVisibility(View.GONE);
            this.controllerLayout.setVisibility(View.GONE);
            ClickUtils.hideStatusBar(this.getActivity());
        }

    }

    /**
     * In portrait all four overlay layouts are hidden even though controlsVisible becomes true, so
     * the next tap in portrait calls hideControls.
     */
    protected void showControls() {
        this.controlsVisible = true;
        if(this.fullScreen) {
            this.landscapeTopToolbarLayout.setVisibility(View.VISIBLE);
            this.rightToolbarLayout.setVisibility(View.VISIBLE);
            PlaybackCamera curCamera = this.videoView.getCamera(this.videoView.getSelectedWinID());
            // The speed toolbar is shown for cloud records and for device records that support speed change
            this.leftToolbarLayout.setVisibility(curCamera != null && curCamera instanceof CloudRecordCamera?View.VISIBLE:(curCamera != null && curCamera instanceof DevRecordCamera && curCamera.isSupportSpeedChange()?View.VISIBLE:View.GONE));
            this.horizontalToolBar.setVisibility(View.VISIBLE);
        } else {
            this.landscapeTopToolbarLayout.setVisibility(View.GONE);
            this.rightToolbarLayout.setVisibility(View.GONE);
            this.leftToolbarLayout.setVisibility(View.GONE);
            this.horizontalToolBar.setVisibility(View.GONE);
        }

        // Passes true after every visible change, while onTrackingStop passes false.
        PlayDialogHelper.sendShowToolbars(this.getHandler(), true);
    }

    /**
     * Hides all four overlay layouts whatever the orientation, and leaves the title bar and
     * controller layout as applyOrientation set them.
     */
    protected void hideControls() {
        this.controlsVisible = false;
        this.landscapeTopToolbarLayout.setVisibility(View.GONE);
        this.rightToolbarLayout.setVisibility(View.GONE);
        this.leftToolbarLayout.setVisibility(View.GONE);
        this.horizontalToolBar.setVisibility(View.GONE);
    }

    @Override
    protected void reconnectDevice(String uuid, String sn) {
    }

    @Override
    protected void handleDisconnect(String uuid) {
    }

    @Override
    protected void handleMessage(Message msg) {
        switch(msg.what) {
            // Hide the landscape toolbars
            case PlayDialogHelper.MSG_HIDE_TOOLBARS:
                this.hideControls();
                break;
            // Hide the capture thumbnail
            case PlayDialogHelper.MSG_HIDE_THUMB:
                if(this.thumbImageView.isShowing()) {
                    this.thumbImageView.hide();
                }
                break;
            // Seeking started
            case 11:
                // A seek that starts while window 0 is recording only produces this toast; the
                // seek itself is not blocked here.
                if(this.videoView.isRecording(this.getWindowId())) {
                    this.showToastRes(R.string.play_record_no_drag_while_recordings);
                }
                break;
            default:
                break;
        }

    }

    @Override
    protected CommonTitle createTitleBar(View v) {
        return (CommonTitle)v.findViewById(R.id.common_title);
    }

    @Override
    protected LCVideoView createVideoView(View v) {
        return (LCVideoView)v.findViewById(R.id.video_view);
    }

    /**
     * The video view is set up with a single window, so every window-id check in this class
     * compares against 0.
     */
    int getWindowId() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onDestroyView() {
        // Window 0 is stopped only when it is playing or paused; any other state is left alone.
        // This happens before super tears down the view.
        PlayState playState = this.videoView.getPlayState(this.getWindowId());
        if(playState == PlayState.PLAYING || playState == PlayState.PAUSE) {
            this.videoView.stop(this.getWindowId());
        }

        super.onDestroyView();
    }

    protected PlaybackPresenter createPresenter(LCVideoView view) {
        // Default controller: cloud playback with a cover whose state display is off. The third
        // argument is passed as null.
        return new CloudPlaybackPresenter(view, this, null, new CoverPresenterBuilder().setStateVisible(false).setActivity(this.getActivity()).build());
    }

    @Override
    protected void bindVideoView(LCVideoView videoView) {
        // Single window, freeze mode on, and this fragment registered as listener, which is how
        // onWindowPlaying, onSnapshotTaken and the other callbacks reach it. The controller from
        // getVideoController() becomes the cover adapter.
        videoView.initSingleWindow();
        videoView.setFreezeMode(true);
        videoView.addListener(this);
        videoView.setCoverViewAdapter(this.getVideoController());
    }

    @Override
    public void onCurrentTimeTextChanged(PlaybackProgressListener seekBar, String content) {
    }

    @Override
    public void onProgressChanged(PlaybackProgressListener playbackSeekBar, int progress) {
        // A statistics event is logged on every progress change, not once per drag.
        UnifiedApi.getStatistics().onEvent("C03_playBack_playSlider", "C03_playBack_playSlider");
        // The change is copied to the other bar. A change from the horizontal bar (or any bar that
        // is not the vertical one) goes to the vertical bar, and a change from the vertical bar
        // goes to the horizontal one.
        if(!this.verticalToolBar.equals(playbackSeekBar)) {
            this.verticalToolBar.setProgress(progress);
        } else {
            this.horizontalToolBar.setProgress(progress);
        }

        PlayDialogHelper.sendShowToolbars(this.getHandler(), true);
    }

    @Override
    public void onTrackingStart(PlaybackProgressListener seekBar) {
        // Removing pending message 11 before sending it keeps at most one queued, however quickly
        // tracking restarts. Without a handler the step is skipped.
        Handler handler = this.getHandler();
        if(handler != null) {
            handler.removeMessages(11);
            handler.sendEmptyMessage(11);
        }
        PlayDialogHelper.sendShowToolbars(this.getHandler(), true);
    }

    @Override
    public void onTrackingStop(PlaybackProgressListener seekBar) {
        PlayDialogHelper.sendShowToolbars(this.getHandler(), false);
    }

    @Override
    public void onWindowZoom(int windowId, float x, float y) {
        // Taps on any window other than 0 are ignored.
        if(windowId == this.getWindowId()) {
            if(this.controlsVisible) {
                this.hideControls();
            } else {
                this.showControls();
            }

        }
    }

    /** Told both as the windows' listener and by the window controller; subclasses react. */
    @Override
    public void onPlayError(int windowId, String code, int type) {
    }

    @Override
    public void onRecordFailed(int windowId) {
        // Takes the text from the video view's resources, so it does not depend on the fragment
        // still being attached.
        this.showCustomToast(this.videoView.getResources().getString(R.string.play_module_media_play_record_failed), R.drawable.play_module_toast_failed_icon);
    }

    @Override
    public void onCaptureFailed(int windowId) {
        this.showToastRes(R.string.play_module_media_play_capture_failed);
    }

    @Override
    public void onSoundChanged(int windowId) {
        if(windowId != this.getWindowId()) {
            return;
        }
        // Both bars get 1 when sound is open on the window and 0 when it is closed.
        this.verticalToolBar.setSound(this.videoView.isSoundOpen(windowId)?1:0);
        this.horizontalToolBar.setSound(this.videoView.isSoundOpen(windowId)?1:0);
    }

    @Override
    public void onSnapshotTaken(int windowId) {
        // The shade is shown for every snapshot, even one from a window that is not selected,
        // because it runs before the window check.
        this.showDefaultShade();
        if(windowId != this.videoView.getSelectedWinID()) {
            return;
        }
        String path = this.videoView.getStringProperty(windowId, "lc.player.property.PROPERTY_PLAYER_SNAP_IMAGE_PATH");
        // When the view is in max-window mode the fixed type 5 is used; otherwise the window's
        // index is used.
        int thumbImageType = this.videoView.isMaxWindow()?5:this.videoView.getWindowIndex(windowId);
        if(this.thumbImageView != null) {
            this.thumbImageView.show(path, this.videoView, thumbImageType);
        }

        this.getSoundPlayer().play(0, 0);
        // Adds the new image file to the media store so other apps can find it. PlayDialogHelper
        // then schedules the MSG_HIDE_THUMB that hides the thumbnail.
        MediaScannerConnection.scanFile(this.getActivity(), new String[]{path}, null, null);
        PlayDialogHelper.scheduleThumbHide(this.getHandler());
    }

    @Override
    public void onWindowPlaying(int windowId) {
        if(windowId != this.getWindowId()) {
            return;
        }
        // Turns on what bindViews disabled: play, progress-bar touch, and on the landscape bar
        // also snapshot and record.
        this.verticalToolBar.setPlay(true);
        this.verticalToolBar.setPlayEnabled(true);
        this.verticalToolBar.setRecordProgressBarTouchable(true);
        this.horizontalToolBar.setPlay(true);
        this.horizontalToolBar.setPlayEnabled(true);
        this.horizontalToolBar.setSnapshotEnabled(true);
        this.horizontalToolBar.setRecordProgressBarTouchable(true);
        this.horizontalToolBar.setRecordEnabled(true);
        // Sound support is checked only when a camera is bound to window 0. It uses the channel
        // and device objects stored as window properties.
        if(this.videoView.getCamera(this.getWindowId()) != null) {
            DHChannel snInfo = (DHChannel)this.videoView.getObjectProperty(windowId, "channelInfo");
            DHDevice deviceInfo = (DHDevice)this.videoView.getObjectProperty(windowId, "deviceInfo");
            boolean isSoundSupport = MediaPlayFuncSupportUtils.isSupportSound(snInfo, deviceInfo);
            // Without sound support both bars are forced to 0 and disabled. Otherwise both are
            // enabled and show the window's current sound state.
            if(!isSoundSupport) {
                this.verticalToolBar.setSound(0);
                this.verticalToolBar.setSoundEnabled(false);
                this.horizontalToolBar.setSound(0);
                this.horizontalToolBar.setSoundEnabled(false);
            } else {
                this.verticalToolBar.setSoundEnabled(true);
                this.verticalToolBar.setSound(this.videoView.isSoundOpen(windowId)?1:0);
                this.horizontalToolBar.setSoundEnabled(true);
                this.horizontalToolBar.setSound(this.videoView.isSoundOpen(windowId)?1:0);
            }
        }

    }

    @Override
    public void onToolbarClick(View v, int action) {
        PlayDialogHelper.sendShowToolbars(this.getHandler(), true);
        // Action 3 toggles sound and action 2 switches to landscape; any other action only
        // triggers sendShowToolbars.
        if(action == 3) {
            this.toggleSound();
        } else if(action == 2) {
            this.switchToLandscape();
        }

    }

    /**
     * Opens or closes sound on window 0 by its current state, so repeated calls alternate.
     */
    private void toggleSound() {
        int windowId = this.getWindowId();
        if(this.videoView.isSoundOpen(windowId)) {
            this.videoView.closeSound(windowId);
        } else {
            this.videoView.openSound(windowId);
        }

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int i = v.getId();
        // The lock button flips the orientation lock. The landscape back button first releases a
        // held lock and then returns to portrait.
        if(i == R.id.iv_landscape_lock) {
            this.updateOrientationDetector();
        } else if(i == R.id.iv_landscape_preview_back) {
            if(this.isOrientationLocked()) {
                this.updateOrientationDetector();
            }

            this.switchToPortrait();
        }

        PlayDialogHelper.sendShowToolbars(this.getHandler(), true);
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Both lines read the old lock state. For example, when unlocked the button becomes selected
     * and the lock is set to true, so the selection always matches the new state.
     */
    private void updateOrientationDetector() {
        this.lockButton.setSelected(!this.isOrientationLocked());
        this.setOrientationLocked(!this.isOrientationLocked());
    }

    @Override
    public boolean isBackPressBlocked() {
        // Checked in order: a showing encrypt-input dialog is dismissed and the press is consumed;
        // if the fragment is detached the press is not consumed; in landscape the lock is
        // released, the view returns to portrait and the press is consumed; in portrait the base
        // class decides.
        if(PlayDialogHelper.isEncryptInputDialogShowing(this.getActivity())) {
            PlayDialogHelper.dismissEncryptDialog(this.getActivity());
            return true;
        } else if(!this.isAdded()) {
            return false;
        } else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(this.isOrientationLocked()) {
                this.updateOrientationDetector();
            }

            this.switchToPortrait();
            return true;
        } else {
            return super.isBackPressBlocked();
        }
    }

    @Override
    public void onStreamTypeChanged(int streamType) {
        // Full-screen mode is set only when streamType is 101 and cleared for any other value.
        UnifiedApi.getAppProvider().setFullScreenMode(101 == streamType);
    }

    /**
     * Called from bindViews after the shared views are bound and before the initial toolbar states
     * are set.
     */
    protected abstract void initSubViews2(View rootView);

    @Override
    public void onProgressEnd(PlaybackProgressListener playbackSeekBar, int progress) {
    }

    @Override
    public void onEndTimeTextChanged(PlaybackProgressListener playbackSeekBar, String label) {
    }

    /**
     * The no-argument variant yields null; the controller actually used comes from
     * createPresenter(LCVideoView).
     */
    @Override
    protected BasePlaybackPresenter createPresenter() {
        return null;
    }
}
