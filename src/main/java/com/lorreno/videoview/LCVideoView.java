package com.lorreno.videoview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.lorreno.lcsdk.LCSDK_PlayListener;
import com.lorreno.lcsdk.LCSDK_PlayWindow;
import com.lorreno.lcsdk.LCSDK_StatusCode;
import com.lorreno.lcsdk.LCSDK_Talk;
import com.lorreno.lcsdk.LCSDK_TalkerListener;
import com.lorreno.videoview.command.CloudRecordCamera;
import com.lorreno.videoview.command.CloudRecordPublicedCamera;
import com.lorreno.videoview.command.DevRecordCamera;
import com.lorreno.videoview.command.LiveCamera;
import com.lorreno.videoview.command.LocalFileCamera;
import com.lorreno.videoview.command.RecordCommand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The play screens' video view: a grid of windows, each an LCSDK_PlayWindow that plays one
 * source (PlaybackCamera) through the play SDK, with its PlayState, sound, recording, talk and a
 * map of named properties. Events reach the VideoViewListener on the main thread.
 */
public class LCVideoView extends ViewGroup {
    private static final String TAG = "LCVideoView";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CellWindow> windows = new ArrayList<>();
    private int selectedWinID;
    private VideoViewListener listener;
    private VideoPlayer coverViewAdapter;
    private boolean freezeMode;
    private int talkWinID = -1;

    public LCVideoView(Context context) {
        super(context);
        initWindows();
    }

    public LCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWindows();
    }

    /** Four windows, two by two. */
    public void initWindows() {
        setWindowCount(4);
    }

    public void initSingleWindow() {
        setWindowCount(1);
    }

    private void setWindowCount(int count) {
        for (CellWindow window : windows) {
            window.stop();
        }
        windows.clear();
        removeAllViews();
        for (int i = 0; i < count; i++) {
            CellWindow window = new CellWindow(i);
            windows.add(window);
            addView(window.playWindow);
        }
        selectedWinID = 0;
    }

    public int getCellWindowSize() {
        return windows.size();
    }

    public int getSelectedWinID() {
        return selectedWinID;
    }

    public void setSelectedWinID(int windowIndex) {
        if (window(windowIndex) != null && (!freezeMode || windowIndex == selectedWinID)) {
            selectedWinID = windowIndex;
            if (listener != null) {
                listener.onWindowSelected(windowIndex);
            }
        }
    }

    /** In freeze mode the selected window stays (no tap selects another). */
    public void setFreezeMode(boolean freeze) {
        freezeMode = freeze;
    }

    public void setWindowListener(VideoViewListener listener) {
        this.listener = listener;
    }

    public void setCoverViewAdapter(VideoPlayer adapter) {
        coverViewAdapter = adapter;
    }

    /** One channel a window, from window 0; the others are emptied. */
    public void setChannels(List<LCChannel> channels) {
        for (int i = 0; i < windows.size(); i++) {
            setCamera(i, i < channels.size() ? channels.get(i) : null);
        }
    }

    /** Puts the channel in the first empty window; false when none is. */
    public boolean addChannel(LCChannel channel) {
        for (CellWindow window : windows) {
            if (window.camera == null) {
                window.camera = channel;
                return true;
            }
        }
        return false;
    }

    /** Puts camera in the window (null empties it), stopping what played there. */
    public void setCamera(int windowIndex, PlaybackCamera camera) {
        CellWindow window = window(windowIndex);
        if (window != null) {
            window.stop();
            window.camera = camera;
            window.properties.clear();
        }
    }

    public PlaybackCamera getCamera(int windowIndex) {
        CellWindow window = window(windowIndex);
        return window == null ? null : window.camera;
    }

    public boolean hasCamera(int windowIndex) {
        return getCamera(windowIndex) != null;
    }

    public void play(int windowIndex) {
        CellWindow window = window(windowIndex);
        if (window != null && window.camera != null) {
            window.stop();
            window.setState(PlayState.LOADING);
            window.camera.play(window);
        }
    }

    public void stop(int windowIndex) {
        CellWindow window = window(windowIndex);
        if (window != null) {
            window.stop();
        }
    }

    public void stopAll() {
        for (CellWindow window : windows) {
            window.stop();
        }
    }

    public void pause(int windowIndex) {
        CellWindow window = window(windowIndex);
        if (window != null && window.state == PlayState.PLAYING) {
            window.playWindow.pause();
            window.setState(PlayState.PAUSE);
        }
    }

    public void resume(int windowIndex) {
        CellWindow window = window(windowIndex);
        if (window != null && window.state == PlayState.PAUSE) {
            window.playWindow.resume();
            window.setState(PlayState.PLAYING);
        }
    }

    public void pauseAll() {
        for (CellWindow window : windows) {
            pause(window.index);
        }
    }

    public void resumeAll() {
        for (CellWindow window : windows) {
            resume(window.index);
        }
    }

    public PlayState getPlayState(int windowIndex) {
        CellWindow window = window(windowIndex);
        return window == null ? null : window.state;
    }

    /** Moves a recording to seconds from its start. */
    public void seek(int windowIndex, int seconds) {
        CellWindow window = window(windowIndex);
        if (window != null) {
            window.playWindow.seek(seconds);
        }
    }

    public void setPlaySpeed(int windowIndex, int speed) {
        CellWindow window = window(windowIndex);
        if (window != null && speed > 0) {
            window.speed = speed;
            window.playWindow.setPlaySpeed(speed);
        }
    }

    public int getPlaySpeed(int windowIndex) {
        CellWindow window = window(windowIndex);
        return window == null ? 1 : window.speed;
    }

    public boolean openSound(int windowIndex) {
        CellWindow window = window(windowIndex);
        return window != null && window.playWindow.playAudio();
    }

    public void closeSound(int windowIndex) {
        CellWindow window = window(windowIndex);
        if (window != null) {
            window.playWindow.stopAudio();
        }
    }

    public boolean isSoundOpen(int windowIndex) {
        CellWindow window = window(windowIndex);
        return window != null && window.playWindow.isAudioPlaying();
    }

    /** Writes the window's picture to path (a JPEG); false when it shows none. */
    public boolean snapshot(int windowIndex, String path) {
        CellWindow window = window(windowIndex);
        boolean written = window != null && window.playWindow.snapShot(path);
        if (written && listener != null) {
            listener.onSnapshotResult(windowIndex);
        }
        return written;
    }

    /** Starts recording the window: its picture to the image path, the stream to the video path. */
    public void execute(int windowIndex, RecordCommand command) {
        CellWindow window = window(windowIndex);
        if (window != null && window.playWindow.startRecord(command.getVideoPath())) {
            window.playWindow.snapShot(command.getImagePath());
            if (listener != null) {
                listener.onRecordStatusChanged(windowIndex);
            }
        }
    }

    /** Plays a local file in the window. */
    public void execute(int windowIndex, LocalFileCommand command) {
        LocalFileCamera camera = new LocalFileCamera();
        camera.setFilePath(command.getPath());
        setCamera(windowIndex, camera);
        play(windowIndex);
    }

    public boolean isRecording(int windowIndex) {
        CellWindow window = window(windowIndex);
        return window != null && window.playWindow.isRecording();
    }

    public void stopRecord(int windowIndex) {
        CellWindow window = window(windowIndex);
        if (window != null && window.playWindow.isRecording()) {
            window.playWindow.stopRecord();
            if (listener != null) {
                listener.onRecordStatusChanged(windowIndex);
            }
        }
    }

    /**
     * Opens talk with the window's channel (one talk at a time): to the channel rather than the
     * device when talkWithChannel, stopping the window's video while talking when stopStream.
     */
    public void startTalk(final int windowIndex, boolean talkWithChannel, boolean streamTalk, boolean stopStream) {
        CellWindow window = window(windowIndex);
        if (window == null || !(window.camera instanceof LCChannel)) {
            return;
        }
        LCChannel channel = (LCChannel) window.camera;
        stopTalk(talkWinID);
        talkWinID = windowIndex;
        if (stopStream) {
            window.stop();
        }
        LCSDK_Talk.setListener(new LCSDK_TalkerListener() {
            @Override
            public void onTalkResult(final String code, final int type) {
                mainHandler.post(() -> {
                    if (talkWinID == windowIndex && listener != null) {
                        listener.onTalkResult(windowIndex, code, type);
                    }
                });
            }
        });
        String psk = channel.getPassword() == null ? "" : channel.getPassword();
        LCSDK_Talk.startTalk(channel.getDeviceId(), channel.getChannelId(), channel.getRTSPAuthUserName(),
                channel.getRTSPAuthPassword(), 0, channel.getEncryptMode(), psk, channel.isForceMts(), "",
                talkWithChannel ? "channel" : "talk", channel.isHttpTalkSupport() == 1 ? 1 : 0, 0,
                channel.isSupportAudioEncodeControlV2(), channel.isTlsEnable(), null, "", true);
    }

    public void stopTalk(int windowIndex) {
        if (windowIndex >= 0 && windowIndex == talkWinID) {
            LCSDK_Talk.stopTalk();
            talkWinID = -1;
        }
    }

    public boolean isTalking(int windowIndex) {
        return windowIndex >= 0 && windowIndex == talkWinID;
    }

    /** Sets the stream password of the window's source. */
    public void setPassword(int windowIndex, String password) {
        PlaybackCamera camera = getCamera(windowIndex);
        if (camera != null) {
            camera.setPassword(password);
        }
    }

    public void setProperty(int windowIndex, String key, Object value) {
        CellWindow window = window(windowIndex);
        if (window != null) {
            window.properties.put(key, value);
        }
    }

    public Object getObjectProperty(int windowIndex, String key) {
        CellWindow window = window(windowIndex);
        return window == null ? null : window.properties.get(key);
    }

    public boolean getBooleanProperty(int windowIndex, String key) {
        return Boolean.TRUE.equals(getObjectProperty(windowIndex, key));
    }

    public String getStringProperty(int windowIndex, String key) {
        Object value = getObjectProperty(windowIndex, key);
        return value == null ? null : value.toString();
    }

    public int getIntProperty(int windowIndex, String key) {
        Object value = getObjectProperty(windowIndex, key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    /** Redraws the windows. */
    public void refresh() {
        for (CellWindow window : windows) {
            window.playWindow.postInvalidate();
        }
    }

    /** Stops every window and talk. */
    public void destroy() {
        stopTalk(talkWinID);
        stopAll();
        listener = null;
    }

    private CellWindow window(int windowIndex) {
        return windowIndex >= 0 && windowIndex < windows.size() ? windows.get(windowIndex) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width * 9 / 16;
        }
        int columns = columns();
        int rows = (windows.size() + columns - 1) / Math.max(1, columns);
        for (CellWindow window : windows) {
            window.playWindow.measure(MeasureSpec.makeMeasureSpec(width / columns, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height / Math.max(1, rows), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        for (CellWindow window : windows) {
            int w = window.playWindow.getMeasuredWidth();
            int h = window.playWindow.getMeasuredHeight();
            int x = (window.index % columns) * w;
            int y = (window.index / columns) * h;
            window.playWindow.layout(x, y, x + w, y + h);
        }
    }

    private int columns() {
        return windows.size() <= 1 ? 1 : (int) Math.ceil(Math.sqrt(windows.size()));
    }

    /** One window: its play window, source, state and properties. */
    private class CellWindow extends LCSDK_PlayListener implements PlayController {
        final int index;
        final LCSDK_PlayWindow playWindow;
        final Map<String, Object> properties = new HashMap<>();
        PlaybackCamera camera;
        volatile PlayState state = PlayState.STOPPED;
        int speed = 1;

        CellWindow(int index) {
            this.index = index;
            playWindow = new LCSDK_PlayWindow(getContext(), false);
            playWindow.setListener(this);
            playWindow.setIndex(index);
            playWindow.setOnClickListener(v -> setSelectedWinID(this.index));
        }

        void stop() {
            if (state != PlayState.STOPPED) {
                playWindow.stop();
                setState(PlayState.STOPPED);
            }
        }

        void setState(PlayState newState) {
            state = newState;
            if (coverViewAdapter != null) {
                coverViewAdapter.onWindowStateChanged(index, newState);
            }
            if (listener != null) {
                listener.onPlayStateChanged(index);
            }
        }

        private String psk() {
            return camera.getPassword() == null ? "" : camera.getPassword();
        }

        /** The device's id in the P2P layer: its backup DID when it has one (a LAN device). */
        private String p2pId(String deviceSn, String backupDid) {
            return backupDid != null ? backupDid : deviceSn;
        }

        @Override
        public LCSDK_PlayWindow getPlayWindow() {
            return playWindow;
        }

        @Override
        public void startPlay() {
            LCChannel channel = (LCChannel) camera;
            LCSDK_StatusCode.STREAMMODE[] modes = LCSDK_StatusCode.STREAMMODE.values();
            playWindow.playRTStream(p2pId(channel.getDeviceId(), channel.getBackupDid()), channel.getChannelId(), channel.getRTSPAuthUserName(),
                    channel.getRTSPAuthPassword(), modes[Math.max(0, Math.min(modes.length - 1, channel.getStreamType()))],
                    channel.getEncryptMode(), psk(), 0, false, channel.isForceMts() ? 1 : 0, channel.isTlsEnable(),
                    channel.isHttpPlaySupport() == 1, true, null, "");
        }

        /** DevRecordCamera keeps its times in ms; the SDK takes seconds. */
        @Override
        public void playDeviceRecord() {
            DevRecordCamera record = (DevRecordCamera) camera;
            String sn = p2pId(record.getDeviceSn(), record.getBackupDid());
            if (record.getFileName() != null) {
                playWindow.playDevRecordStreamEx(sn, record.getChannelId(), record.getFileName(),
                        record.getUsername(), record.getPwd(), record.getEncryptMode(), psk(), speed,
                        record.isHttpPlaySupport(), false, 10000, record.isTlsEnable(), true, 0, null, "");
            } else {
                playWindow.playDevRecordStream(sn, record.getChannelId(), record.getStreamType(),
                        record.getUsername(), record.getPwd(), record.getStartTime() / 1000, record.getEndTime() / 1000,
                        record.getEncryptMode(), psk(), speed, record.isHttpPlaySupport(), false, record.isTlsEnable(), true,
                        0, null, "");
            }
        }

        @Override
        public void playCloudRecord() {
            CloudRecordCamera record = (CloudRecordCamera) camera;
            playWindow.playCloudRecordStream(record.getDeviceSn(), record.getChannelIndex(), record.getRecordId(),
                    record.getRecordType(), record.getRegion(), record.getRecordPath(), 0, record.getStartTime(),
                    record.isEncrypt() ? 1 : 0, psk(), 10000, speed, "", "");
        }

        @Override
        public void playPublicCloudRecord() {
            CloudRecordPublicedCamera record = (CloudRecordPublicedCamera) camera;
            playWindow.playCloudRecordStream(record.getUrl(), record.getUrl(), 0, "", record.getHlsType(), 0, psk(),
                    record.getTimeOut(), record.getStartTime(), "", "", "");
        }

        @Override
        public void playLive() {
            playWindow.playLiveStream(((LiveCamera) camera).getUrl(), 0);
        }

        @Override
        public void playLocalFile() {
            playWindow.playLocalFile(camera.getSource(), 0);
        }

        private void post(Runnable event) {
            mainHandler.post(() -> {
                if (state != PlayState.STOPPED) {
                    event.run();
                }
            });
        }

        @Override
        public void onPlayBegan(int i) {
            post(() -> {
                setState(PlayState.PLAYING);
                if (listener != null) {
                    listener.onPlaySuccess(index);
                }
            });
        }

        @Override
        public void onPlayerResult(int i, final String code, final int type) {
            boolean ready = "4".equals(code) || "1000".equals(code) || ("0".equals(code) && type == 3);
            if (ready) {
                return;
            }
            post(() -> {
                VideoLog.log(TAG, "window " + index + " result " + code + "/" + type);
                if (listener != null) {
                    listener.reportPlayStatus(index, type);
                }
                setState(PlayState.STOPPED);
                if (listener == null) {
                    return;
                }
                if (com.lorreno.common.play.PlayWindow.WRONG_KEY.equals(code) && type != 99) {
                    listener.onPasswordError(index, psk().isEmpty());
                } else {
                    listener.onPlayError(index, code, type);
                    listener.handleVideoEvent(EventID.PLAYER_ERROR_CALL_BACK, index, type, code);
                }
            });
        }

        @Override
        public void onPlayFinished(int i) {
            post(() -> {
                setState(PlayState.FINISHED);
                if (listener != null) {
                    listener.onPlayFinished(index);
                }
            });
        }

        @Override
        public void onPlayerTime(int i, final long time) {
            post(() -> {
                if (listener != null) {
                    listener.onTimeChanged(index, time);
                }
            });
        }

        @Override
        public void onResolutionChanged(int i, final int width, final int height) {
            post(() -> {
                if (listener != null) {
                    listener.onFrameChanged(index, width, height);
                }
            });
        }
    }
}
