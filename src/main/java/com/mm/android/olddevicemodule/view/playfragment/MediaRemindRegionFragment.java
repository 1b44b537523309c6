/*
 * Plays one camera channel in a single video window and lays an editable motion-detection grid
 * over it, sized from the screen width. initViews resolves the channel from the "channel_uuid"
 * argument, loads the device and channel records, selects the first channel, computes the window
 * size and asks MotionRegionPresenter to load motion info. The presenter reports back through
 * onGetMotionInfo or setRegion, which fill regionBytes and push the grid into MotionAreaView.
 * Playback callbacks show or hide the overlay and enable or disable the edit and delete buttons,
 * so regions can only be edited while video plays. findViews reads motionPresenter, the window
 * size and selectedChannel, so it relies on initViews having run first.
 */
package com.mm.android.olddevicemodule.view.playfragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.company.NetSDK.CFG_MOTION_INFO;
import com.lorreno.videoview.LCChannel;
import com.lorreno.videoview.LCVideoView;
import com.lorreno.videoview.PlaybackCamera;
import com.lorreno.videoview.VideoPlayer;
import com.lorreno.videoview.command.ChannelCapabilities;
import com.lorreno.videoview.command.PlayCommandTarget;
import com.mm.android.logic.db.Channel;
import com.mm.android.logic.db.ChannelDbManager;
import com.mm.android.logic.db.Device;
import com.mm.android.logic.db.DeviceDbManager;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.dialog.LCAlertDialog;
import com.mm.android.mobilecommon.entity.ChannelUuidUtils;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.mobilecommon.utils.DialogUtils;
import com.mm.android.mobilecommon.utils.LogUtils;
import com.mm.android.mobilecommon.widget.CommonTitle;
import com.mm.android.olddevicemodule.presenter.MotionRegionPresenter;
import com.mm.android.olddevicemodule.share.util.ActivityNavigator;
import com.mm.android.olddevicemodule.share.views.motionareaview.CustomHScrollView;
import com.mm.android.olddevicemodule.share.views.motionareaview.CustomScrollView;
import com.mm.android.olddevicemodule.share.views.motionareaview.MotionAreaView;
import com.mm.android.olddevicemodule.view.contract.IMotionRegionView;
import com.mm.android.playmodule.R;
import com.mm.android.playmodule.presenter.BasePlaybackPresenter;
import com.mm.android.playmodule.presenter.LivePresenter;
import com.mm.android.playmodule.controller.PlaybackPresenter;
import com.mm.android.playmodule.controller.VideoPlayerPresenter;
import com.mm.android.playmodule.controller.builder.CoverPresenterBuilder;
import com.mm.android.playmodule.dialog.VideoEncryptInputDialog;
import com.mm.android.playmodule.media.PlayerListener;
import com.mm.android.playmodule.media.MediaPresenter;
import com.mm.android.playmodule.fragment.MediaPlayBaseFragment;
import com.mm.android.playmodule.utils.PlayDialogHelper;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.lang.reflect.Array;
import java.util.Collections;
import java.util.List;

public class MediaRemindRegionFragment extends MediaPlayBaseFragment implements IMotionRegionView, VideoEncryptInputDialog.EncryptInputListener, PlayerListener {
    /**
     * Channel being played. It is set from the arguments in initViews and onReopenPlay, and from
     * the chosen channel in onActivityResult.
     */
    private DHChannel dhChannel;
    protected DHDevice dhDevice;

    /**
     * Receives the clicks on the channel picker, edit and delete views. It stays null if initViews
     * returns early, which is why onDestroy checks it.
     */
    private MotionRegionPresenter motionPresenter;
    private List<Channel> channels;
    private Device device;

    /**
     * Width is the screen width minus a 30dp margin, and height is four fifths of it. Every layer
     * of the video window uses this size so the grid lines up with the picture.
     */
    private int windowWidth;
    private int windowHeight;
    private String deviceId;
    /**
     * Passed to loadMotionInfo and returned by getChannelNum. At first it is the first channel's
     * number; after a channel pick it is the "channelNum" extra, which is also used as an index
     * into channels.
     */
    private int channelNum;
    private Channel selectedChannel;

    /**
     * Last grid loaded from the device, with rows first. restoreMotionAreas puts it back in the
     * overlay, throwing away unsaved edits.
     */
    private byte[][] regionBytes;
    private CFG_MOTION_INFO motionInfo;

    //ui相关
    LinearLayout channelSelectedContainer;
    TextView channelSelectedView;
    TextView motionEditView;
    TextView motionDeleteView;

    CustomScrollView vScrollView;
    CustomHScrollView hScrollView;
    FrameLayout windowParent;
    MotionAreaView motionAreaView;

    @Override
    protected VideoPlayer createVideoController(LCVideoView view) {
        return createPlayerPresenter(view);
    }

    @Override
    protected void initViews() {
        // Each lookup below returns early on a miss. Later fields then stay null or zero,
        // motionPresenter is never created, and no motion info is requested.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        if (bundle.containsKey("channel_uuid")) {
            String channelUUID = bundle.getString("channel_uuid");
            String devicesn = ChannelUuidUtils.getDeviceSn(channelUUID);
            String channeNo = ChannelUuidUtils.getChannelId(channelUUID);
            dhChannel = UnifiedApi.getDeviceCacheManager().getChannel(devicesn, channeNo);
        }

        if (dhChannel == null) {
            return;
        }

        dhDevice = UnifiedApi.getDeviceCacheManager().getDevice(dhChannel.getDeviceId());

        if (dhDevice == null) {
            return;
        }

        deviceId = dhDevice.getDeviceId();
        device = DeviceDbManager.getInstance().getDevice(deviceId);
        if (device == null) return;

        channels = ChannelDbManager.getInstance().getChannels(deviceId);
        if (channels == null || channels.isEmpty()) return;

        // Defaults to the first channel in the database list until the user picks another one.
        selectedChannel = channels.get(0);
        channelNum = selectedChannel.getNum();

        motionPresenter = new MotionRegionPresenter(this);

        windowWidth = getContext().getResources().getDisplayMetrics().widthPixels - ClickUtils.dp2px(getActivity(), 30.0F);
        // Worked example: on a 1080 px wide screen where the 30dp margin comes to 90 px, the width
        // is 990 and the height is 990 * 4 / 5 = 792.
        windowHeight = windowWidth * 4 / 5;

        motionPresenter.loadMotionInfo(device, channelNum);
    }

    @Override
    protected void handleMessage(Message msg) {
        // For message 12291, arg1 holds the window index. Windows are always refreshed, and
        // playback reopens only when the view asks for it.
        if (msg.what == 12291) {
            int index = msg.arg1;
            // A reopen is skipped when the message object is "RECEIVE_CAMERA_OPEN_NOTIFY".
            boolean isfromwake = "RECEIVE_CAMERA_OPEN_NOTIFY".equals((String) msg.obj);
            boolean isNeedReopen = videoView.needReopen(index) && !isfromwake;
            ((MediaPresenter) getPlayPresenter()).refreshWindows(videoView);
            if (isNeedReopen) {
                onReopenPlay(index);
            }
        } else if (msg.what == 12292) {
            motionAreaView.setVisibility(View.GONE);
            motionDeleteView.setEnabled(false);
            motionEditView.setEnabled(false);
            showMaskedDialog();
        }
    }

    private void showMaskedDialog() {
        // The button listener is empty, so the dialog only informs; the editing controls stay
        // disabled until the next successful play.
        DialogUtils.showConfirmDialog(getActivity(), new LCAlertDialog.ButtonClickListener() {
            @Override
            public void onButtonClick(LCAlertDialog dlg, int index, boolean isChoosed) {
            }
        }, getString(R.string.play_live_masked), getString(R.string.play_module_operation_cancel_by_mask_tip), getString(R.string.common_confirm));
    }

    @Override
    public void onPasswordRequest(int index, String psd) {
        ((MediaPresenter) getPlayPresenter()).replayWithPassword(videoView, index, dhDevice, dhChannel, psd);
    }

    /**
     * Both passwords are ignored; playback only resumes.
     */
    public void onModifyPassword(String oldPassword, String newPassword) {
        ((MediaPresenter) getPlayPresenter()).resume();
    }

    @Override
    public void initSubViews(View view) {
        initContentViews(view);
    }

    @Override
    protected CommonTitle createTitleBar(View view) {
        return (CommonTitle) view.findViewById(com.mm.android.olddevicemodule.R.id.common_title);
    }

    @Override
    protected void bindTitleListener(CommonTitle title) {
        // 隐藏右边按钮
        title.setVisibleRight(View.GONE);
        // 添加左边按钮
        title.setTitleLeft(com.mm.android.olddevicemodule.R.drawable.common_title_back);
        // 设置显示标题
        title.setTitleTextCenter(com.mm.android.olddevicemodule.R.string.device_settings_motion_detect);
        super.bindTitleListener(title);
    }

    @Override
    public void onTitleClick(int id) {
        // Fast repeated taps are dropped. Only the left title button has an action, which is to
        // finish the host activity.
        if (ClickUtils.isFastDoubleClick()) {
            return;
        }
        switch (id) {
            case CommonTitle.ID_LEFT:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout_* attributes of the root element are not applied at
        // inflation time.
        View rootView = inflater.inflate(com.mm.android.olddevicemodule.R.layout.activity_device_setting_area_settings,
                null);
        return rootView;
    }

    @Override
    public LCVideoView createVideoView(View view) {
        return (LCVideoView) view.findViewById(com.mm.android.olddevicemodule.R.id.video_view);
    }

    protected PlaybackPresenter createPlayerPresenter(LCVideoView lcVideoView) {
        // The cover overlay is turned off for this player.
        return new VideoPlayerPresenter(lcVideoView, this, this, new CoverPresenterBuilder().setCoverVisible(false).setActivity(getActivity()).build());
    }

    public BasePlaybackPresenter createPresenter() {
        return new LivePresenter(this, getClass().getSimpleName());
    }

    public VideoPlayer getPlayController() {
        return getVideoController();
    }

    public void bindVideoView(LCVideoView videoView) {
        // The whole-grid layout refresh is turned off because this screen has a single fixed-size
        // window.
        videoView.setNeedRefreshAllCellWindowLayout(false);
        ((MediaPresenter) getPlayPresenter()).bindVideoView(videoView, this, true, true);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        // Only dhChannel is loaded, as a one-element list, together with the fragment arguments.
        super.onActivityCreated(savedInstanceState);
        ((MediaPresenter) getPlayPresenter()).init();
        ((MediaPresenter) getPlayPresenter()).loadChannels(Collections.singletonList(dhChannel.getUuid()), getArguments());
    }

    private void initContentViews(View view) {
        findViews(view);
    }

    public void onResume() {
        ((MediaPresenter) getPlayPresenter()).resume();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Stops window 0, the only window this screen uses.
        videoView.stop(0);
        super.onPause();
    }

    @Override
    public boolean isBackPressBlocked() {
        // When the password dialog is open, Back closes it and is consumed, so the screen stays
        // open.
        if (PlayDialogHelper.isEncryptInputDialogShowing(getActivity())) {
            PlayDialogHelper.dismissEncryptDialog(getActivity());
            return true;
        }
        return super.isBackPressBlocked();
    }

    @Override
    public void loadWindowChannel(int index) {
        // Loading a window goes through refreshPlayer, which decides between real playback and the
        // default cover.
        refreshPlayer();
    }

    @Override
    public void onWindowLoading(int index) {
        // Editing is blocked while a stream loads so the grid is never edited over a blank or
        // stale frame.
        motionDeleteView.setEnabled(false);
        motionEditView.setEnabled(false);
        motionAreaView.setVisibility(View.GONE);
    }

    public void onAuthRequired(int index, boolean needStartPlay) {
        // Records on the window whether playback should start after authentication, then asks the
        // user for the device password.
        videoView.setBooleanProperty(index, "lc.player.property.RTSP_AUTH_FAILED", needStartPlay);
        dismissProgress();
        PlayDialogHelper.showEncryptDialog(getActivity(), this, index, PlayDialogHelper.getEncryptTip(dhDevice.getDeviceId()), needStartPlay, 0);
    }

    public void onPlayError(int index, String playUrl, int code) {
        dismissProgress();
        PlayDialogHelper.showErrorDialog(getActivity(), code, false);
    }

    public void onPlaySuccess(int index) {
        // The window's camera is cast to both PlayCommandTarget and ChannelCapabilities to read
        // the serial number and password. The password that worked is saved for the device before
        // the dialog closes and editing is enabled.
        PlaybackCamera camera = videoView.getCamera(index);
        videoView.setBooleanProperty(index, "lc.player.property.CAN_PLAY", true);
        UnifiedApi.getDeviceProvider().savePassword(((PlayCommandTarget) camera).getDeviceSn(),
                ((ChannelCapabilities) camera).getPassword(), false);
        PlayDialogHelper.closeEncryptDialog(getActivity(), index);
        motionAreaView.setVisibility(View.VISIBLE);
        motionDeleteView.setEnabled(true);
        motionEditView.setEnabled(true);
    }

    /**
     * Mirrors onWindowLoading: without video the overlay is hidden and editing disabled.
     */
    public void onPlayStopped(int index) {
        motionAreaView.setVisibility(View.GONE);
        motionDeleteView.setEnabled(false);
        motionEditView.setEnabled(false);
    }

    private void refreshPlayer() {
        // Falls back to the default cover when the device or channel is missing, or when window 0
        // holds no LCChannel camera. Only then is the window loaded.
        if (dhChannel == null || dhDevice == null) {
            showDefaultCover();
            return;
        }
        PlaybackCamera localcamera = videoView.getCamera(getWindowId());
        if (localcamera == null) {
            showDefaultCover();
            return;
        }
        if (!(localcamera instanceof LCChannel)) {
            showDefaultCover();
            return;
        }
        ((MediaPresenter) getPlayPresenter()).loadWindow(dhChannel, dhDevice, videoView);
    }

    private void showDefaultCover() {
        ((PlaybackPresenter) videoController).setDefaultCover(getWindowId(), com.mm.android.olddevicemodule.R.drawable.play_module_common_defaultcover_big);
        ((PlaybackPresenter) videoController).refreshCover(getWindowId());
    }

    public void onReopenPlay(int index) {
        // Looks the channel up again from "channel_uuid", just as initViews does, before
        // restarting the given window.
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        if (bundle.containsKey("channel_uuid")) {
            String channelUUID = bundle.getString("channel_uuid");
            String devicesn = ChannelUuidUtils.getDeviceSn(channelUUID);
            String channeNo = ChannelUuidUtils.getChannelId(channelUUID);
            dhChannel = UnifiedApi.getDeviceCacheManager().getChannel(devicesn, channeNo);
        }
        startPlay(index);
    }

    public void startPlay(int index) {
        ((MediaPresenter) getPlayPresenter()).play(index, videoView.getCamera(index));
    }

    public void onEncryptKeyEmpty(int index) {
        // An empty key prompts for a password without auto-start; an auth failure prompts with
        // auto-start. failedCode and forcedOriginalStream are not used.
        requestEncryptKey(this, index, false);
    }

    public void onWindowAuthState(int index, int failedCode, boolean forcedOriginalStream) {
        requestEncryptKey(this, index, true);
    }

    public void requestEncryptKey(final VideoEncryptInputDialog.EncryptInputListener listener, final int index,
                                  final boolean isStartPlay) {
        // Uses deviceId, which initViews copies from dhDevice, so the tip matches the one in
        // onAuthRequired.
        showPasswordDialog(listener, index, PlayDialogHelper.getEncryptTip(deviceId), isStartPlay, 0);
    }

    /**
     * Dismisses any play dialog before the fragment goes away; motionPresenter is null if initViews
     * exited early.
     */
    @Override
    public void onDestroy() {
        PlayDialogHelper.dismissEncryptDialog(getActivity());
        if (motionPresenter != null) motionPresenter.release();
        super.onDestroy();
    }

    public void dismissEncryptDialog() {
        // Public entry point for callers to close the password dialog.
        PlayDialogHelper.dismissEncryptDialog(getActivity());
    }

    public void onUnlockVideo(int index, String password) {
        // Logs a statistics event, then has the presenter check the typed key against the current
        // device and channel.
        UnifiedApi.getStatistics().onEvent("common_input_password_unlock_video", "common_input_password_unlock_video");
        ((MediaPresenter) getPlayPresenter()).verifyEncryptKey(videoView, index, dhDevice, dhChannel, password);
    }

    private void findViews(View rootView) {
        // All views come from the layout inflated in createView.
        channelSelectedContainer = (LinearLayout) rootView.findViewById(com.mm.android.olddevicemodule.R.id.channel_selected_container);
        channelSelectedView = (TextView) rootView.findViewById(com.mm.android.olddevicemodule.R.id.channel_selected);
        motionEditView = (TextView) rootView.findViewById(com.mm.android.olddevicemodule.R.id.motion_edit);
        motionDeleteView = (TextView) rootView.findViewById(com.mm.android.olddevicemodule.R.id.motion_delete);
        vScrollView = (CustomScrollView) rootView.findViewById(com.mm.android.olddevicemodule.R.id.motion_vScroll);
        hScrollView = (CustomHScrollView) rootView.findViewById(com.mm.android.olddevicemodule.R.id.motion_hScroll);
        windowParent = (FrameLayout) rootView.findViewById(com.mm.android.olddevicemodule.R.id.motion_window_parent);
        motionAreaView = (MotionAreaView) rootView.findViewById(com.mm.android.olddevicemodule.R.id.motion_areaView);

        // The area overlay stays hidden until onPlaySuccess shows it.
        motionAreaView.setVisibility(View.GONE);

        // The presenter itself handles clicks on the picker, edit and delete views; it is null if
        // initViews exited early.
        channelSelectedContainer.setOnClickListener(motionPresenter);

        if (selectedChannel != null) {
            channelSelectedView.setText(selectedChannel.getName());
            // With only one channel there is nothing to pick, so the label's compound drawables
            // are removed.
            if (channels.size() == 1) {
                channelSelectedView.setCompoundDrawables(null, null, null, null);
            }
        }

        motionEditView.setOnClickListener(motionPresenter);
        motionDeleteView.setOnClickListener(motionPresenter);

        RelativeLayout motionWindowLayout = (RelativeLayout) rootView.findViewById(com.mm.android.olddevicemodule.R.id.motion_window_layout);

        // The outer window is centred, and each nested scroll view, frame and overlay gets the
        // same width and height so their coordinates match.
        RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(windowWidth, windowHeight);
        lParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        motionWindowLayout.setLayoutParams(lParams);

        vScrollView.setLayoutParams(new RelativeLayout.LayoutParams(windowWidth, windowHeight));
        hScrollView.setLayoutParams(new FrameLayout.LayoutParams(windowWidth, windowHeight));
        windowParent.setLayoutParams(new FrameLayout.LayoutParams(windowWidth, windowHeight));
        motionAreaView.setLayoutParams(new FrameLayout.LayoutParams(windowWidth, windowHeight));

        // Hooks the overlay to both scroll views and the video view. It starts in mode 0 with Edit
        // selected, and both buttons stay disabled until onPlaySuccess.
        motionAreaView.bindScrollViews(vScrollView, hScrollView);
        motionAreaView.setPlayView(videoView);
        motionAreaView.setMode(0);
        motionEditView.setSelected(true);
        motionDeleteView.setEnabled(false);
        motionEditView.setEnabled(false);
    }

    private void playSelectedChannel() {
        // Shows a toast instead of playing when no channel is selected.
        if (selectedChannel == null) {
            showToastRes(com.mm.android.olddevicemodule.R.string.no_channel);
        } else {
            startPlay(getWindowId());
        }
    }

    private void updateAreasFromMotionInfo() {
        // Needs motionInfo to be set by onGetMotionInfo. If abDetectRegion is true, the grid comes
        // from the first stuRegion entry; otherwise it comes from the top-level row, column and
        // region fields.
        if (motionInfo.abDetectRegion == true) {

            int[] s = {motionInfo.stuRegion[0].nMotionRow, motionInfo.stuRegion[0].nMotionCol};
            // Array.newInstance with {rows, cols} builds a rectangular byte[rows][cols]; for
            // example, 18 and 22 give 18 rows of 22 bytes. Each source row is copied only up to
            // cols bytes, so it must be at least that long.
            regionBytes = (byte[][]) Array.newInstance(byte.class, s);
            for (int i = 0; i < regionBytes.length; i++) {
                System.arraycopy(motionInfo.stuRegion[0].byRegion[i], 0, regionBytes[i], 0, regionBytes[i].length);
            }
        } else {
            int[] s = {motionInfo.nMotionRow, motionInfo.nMotionCol};
            regionBytes = (byte[][]) Array.newInstance(byte.class, s);
            for (int i = 0; i < regionBytes.length; i++) {
                System.arraycopy(motionInfo.byRegion[i], 0, regionBytes[i], 0, regionBytes[i].length);
            }
        }
        // With zero rows the overlay is cleared, because regionBytes[0] cannot be read.
        if (regionBytes.length > 0) {
            motionAreaView.setGridSize(regionBytes.length, regionBytes[0].length);
            motionAreaView.setAreas(regionBytes);
        } else {
            motionAreaView.clearAreas();
        }
    }

    @Override
    protected void handleDisconnect(String sncode) {
        ((MediaPresenter) getPlayPresenter()).handleDisconnect(videoView, sncode);
    }

    @Override
    protected void reconnectDevice(String from, String sncode) {
        ((MediaPresenter) getPlayPresenter()).reconnect(videoView, false);
    }

    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public int getChannelNum() {
        return channelNum;
    }

    @Override
    public void setRegion(int row, int col, String region) {
        if (region.length() > 0) {
            String[] regions = region.split(",");
            int[] s = {row, col};
            regionBytes = (byte[][]) Array.newInstance(byte.class, s);
            // tmp is reused for every row; padding makes each row write exactly col digits, so
            // every cell is overwritten.
            byte[] tmp = new byte[col];
            for (int i = 0; i < regions.length; i++) {
                String binaryName = Integer.toBinaryString(Integer.valueOf(regions[i]));
                StringBuffer sb = new StringBuffer();
                for (int j = 0; j < col - binaryName.length(); j++) {
                    sb.append("0");
                }
                String realName = sb.toString().concat(binaryName);
                for (int j = 0; j < realName.length(); j++) {
                    tmp[j] = (byte) (realName.charAt(j) - '0');
                }
                System.arraycopy(tmp, 0, regionBytes[i], 0, tmp.length);
            }
            if (regionBytes.length > 0) {
                motionAreaView.setGridSize(regionBytes.length, regionBytes[0].length);
                motionAreaView.setAreas(regionBytes);
            } else {
                motionAreaView.clearAreas();
            }
        }
    }

    @Override
    public void onGetMotionInfo(int result, CFG_MOTION_INFO motionInfo) {
        // canShowProgress returns false here, so this guard does not skip processing in this
        // class.
        if (canShowProgress()) {
            return;
        }
        // A non-zero result shows the message for code 60004 and keeps the previous motionInfo and
        // grid.
        if (result != 0) {
            showToastText(ErrorCodeUtils.getErrorMessage(60004, getActivity()));
            return;
        }
        this.motionInfo = motionInfo;
        hideProgressDialog();
        updateAreasFromMotionInfo();
    }

    @Override
    public byte[][] getMotionAreas() {
        return motionAreaView.getAreas();
    }

    @Override
    public CFG_MOTION_INFO getMotionInfo() {
        return motionInfo;
    }

    @Override
    public void showProgressDialog(@Deprecated int dialogid, boolean cancelable,
                                   DialogInterface.OnCancelListener listener) {
        showProgress(com.mm.android.olddevicemodule.R.layout.mobile_common_progressdialog_layout);
        setProgressCancelable(cancelable);
        setProgressCancelListener(listener);
    }

    @Override
    public void hideProgressDialog() {
        dismissProgress();
    }

    @Override
    public void showToast(final String text) {
        // Does nothing once the fragment is detached, and posts to the UI thread so the presenter
        // can call it from any thread.
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToastText(text);
            }
        });
    }

    @Override
    public void onSelectChannel(Context context, int ret) {
        // Only a result of 0 on a multi-channel device opens the channel picker; the pick returns
        // through onActivityResult with request code 203.
        if (ret == 0) {
            if (dhDevice.isMultiDevice()) {
                ActivityNavigator.toChannelSelect(getActivity(), deviceId, 203);
            }
        }
    }

    @Override
    public void showErrorToast(final int resid, final int errorcode) {
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The toast reads as the message text followed by the error code in parentheses.
                showToastText(getString(resid) + "(" + errorcode + ")");
            }
        });
    }

    @Override
    public void restoreMotionAreas() {
        // Puts back the last loaded grid, or clears the overlay if none was loaded.
        if (motionAreaView != null) {
            if (regionBytes != null && regionBytes.length > 0) {
                motionAreaView.resetAreas(regionBytes);
            } else {
                motionAreaView.clearAreas();
            }
        }
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        // The "channelNum" extra, defaulting to 0, is used as both the channel number and an index
        // into channels. The channel is then looked up by device serial and number string, for
        // example extra 2 gives channels.get(2). Motion info and playback are reloaded for that
        // channel.
        if (requestCode == 203 && resultCode == Activity.RESULT_OK && data != null) {
            channelNum = data.getIntExtra("channelNum", 0);
            selectedChannel = channels.get(channelNum);
            dhChannel = UnifiedApi.getDeviceCacheManager().getChannel(selectedChannel.getDeviceSN(), "" + selectedChannel.getNum());
            channelSelectedView.setText(selectedChannel.getName());
            motionPresenter.loadMotionInfo(device, channelNum);
            ((MediaPresenter) getPlayPresenter()).loadChannels(Collections.singletonList(dhChannel.getUuid()), getArguments());
            playSelectedChannel();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Progress is not tracked on this screen.
     */
    public void onPlayProgress(int index, float per, float all) {

    }

    public int getWindowId() {
        // This screen has a single player window, always index 0.
        return 0;
    }

    @Override
    protected IntentFilter createIntentFilter() {
        // Only the camera close-state broadcast is listened for.
        IntentFilter filter = new IntentFilter();
        filter.addAction("DEVICE_CAMERA_CLOSE_STATE_CHANGE");
        return filter;
    }

    @Override
    protected void onActionReceived(Context context, Intent intent) {
        LogUtils.debug("", "!!********onReceive" + intent.getAction());
        if ("DEVICE_CAMERA_CLOSE_STATE_CHANGE".equals(intent.getAction())) {
            // Intents without extras are dropped. Otherwise the close flag, defaulting to false,
            // and the "sncode" extra go to the presenter.
            if (intent.getExtras() == null) {
                return;
            }
            boolean isCameraClose = intent.getExtras().getBoolean("CAMERA_CLOSE_STATE", false);
            String sncode = intent.getStringExtra("sncode");
            ((MediaPresenter) getPlayPresenter()).handleDeviceEvent((VideoPlayerPresenter) videoController, intent.getAction(), sncode, isCameraClose);
        }
    }

    public void onPlayStateChanged(final int type, String title) {
        ((MediaPresenter) getPlayPresenter()).showTalkPrompt(videoView, type, getHandler(), dhChannel, title);
    }

    public void onPlayCompleted() {

    }

    public boolean canShowProgress() {
        // Returns false, so onGetMotionInfo always applies results in this class.
        return false;
    }

}
