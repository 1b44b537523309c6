package com.lorreno.videoview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorreno.lcsdk.LCSDK_PlayListener;
import com.lorreno.lcsdk.LCSDK_PlayWindow;
import com.lorreno.lcsdk.LCSDK_StatusCode;
import com.lorreno.lcsdk.LCSDK_Talk;
import com.lorreno.lcsdk.LCSDK_TalkerListener;
import com.lorreno.videoview.command.CloudRecordCamera;
import com.lorreno.videoview.command.CloudRecordPublicedCamera;
import com.lorreno.videoview.command.DevRecordCamera;
import com.lorreno.videoview.command.LiveCamera;
import com.lorreno.videoview.command.RecordCommand;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;
import java.util.Set;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The play screens' video view: windows (four by default, one a page of four, or the selected one
 * alone in max-window mode), each an LCSDK_PlayWindow in a frame (that screens may lay covers
 * on) that plays one source (PlaybackCamera) through the play SDK, with its PlayState, sound,
 * recording, talk and a map of named properties. Events reach the VideoViewListeners on the main
 * thread.
 */
public class LCVideoView extends ViewGroup {
    public static final String STOP_BY_USER = "lc.player.property.STOP_BY_USER";
    public static final String CAN_PLAY = "lc.player.property.CAN_PLAY";
    public static final String SNAP_IMAGE_PATH = "lc.player.property.PROPERTY_PLAYER_SNAP_IMAGE_PATH";
    public static final String VIDEO_KEY_ERROR = "lc.player.property.VIDEO_KEY_ERROR";
    public static final String RTSP_AUTH_FAILED = "lc.player.property.RTSP_AUTH_FAILED";
    private static final String TAG = "LCVideoView";
    private static final Set<LCVideoView> VIEWS = Collections.newSetFromMap(new WeakHashMap<LCVideoView, Boolean>());
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CellWindow> windows = new ArrayList<>();
    private final List<VideoViewListener> listeners = new CopyOnWriteArrayList<>();
    private int selectedWinID;
    private VideoPlayer coverViewAdapter;
    private boolean freezeMode;
    private boolean maxWindow;
    private boolean supportSlide = true;
    private int talkWinID = -1;
    private boolean talkDetached;
    private boolean audioPaused;

    public LCVideoView(Context context) {
        super(context);
        initWindows();
        VIEWS.add(this);
    }

    public LCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWindows();
        VIEWS.add(this);
    }

    /** Destroys every video view there is (when the last player screen goes). */
    public static void releaseAll() {
        for (LCVideoView view : new ArrayList<>(VIEWS)) {
            view.destroy();
        }
    }

    /** Four windows, two by two. */
    public void initWindows() {
        setWindowCount(4);
        maxWindow = false;
    }

    public void initSingleWindow() {
        setWindowCount(1);
        maxWindow = true;
    }

    private void setWindowCount(int count) {
        for (CellWindow window : windows) {
            window.stop();
        }
        windows.clear();
        removeAllViews();
        for (int i = 0; i < count; i++) {
            addWindow();
        }
        selectedWinID = 0;
    }

    private void addWindow() {
        CellWindow window = new CellWindow(windows.size());
        windows.add(window);
        addView(window.frame);
    }

    public int getCellWindowSize() {
        return windows.size();
    }

    public boolean isWindowAvailable() {
        return !windows.isEmpty();
    }

    public int getSelectedWinID() {
        return selectedWinID;
    }

    public void setSelectedWinID(int windowIndex) {
        if (window(windowIndex) != null && (!freezeMode || windowIndex == selectedWinID)) {
            selectedWinID = windowIndex;
            requestLayout();
            for (VideoViewListener listener : listeners) {
                listener.onWindowSelected(windowIndex);
            }
        }
    }

    private boolean refreshAllCells = true;

    /** In freeze mode the selected window stays (no tap selects another). */
    public void setFreezeMode(boolean freeze) {
        freezeMode = freeze;
    }

    /** The one listener (null: none). */
    public void setWindowListener(VideoViewListener listener) {
        listeners.clear();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** One more listener, beside those there are. */
    public void addListener(VideoViewListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setCoverViewAdapter(VideoPlayer adapter) {
        coverViewAdapter = adapter;
    }

    /** The frame a window shows in: its play window first, then what the screen lays over it. */
    public FrameLayout getWindowView(int windowIndex) {
        CellWindow window = window(windowIndex);
        return window == null ? null : window.frame;
    }

    /** One channel a window, from window 0 (more windows come for more channels); the others are emptied. */
    public void setChannels(List<LCChannel> channels) {
        while (windows.size() < channels.size()) {
            addWindow();
        }
        for (int i = 0; i < windows.size(); i++) {
            setCamera(i, i < channels.size() ? channels.get(i) : null);
        }
    }

    /** Puts the channel in the first empty window; false when none is. */
    public boolean addChannel(LCChannel channel) {
        for (CellWindow window : windows) {
            if (window.camera == null) {
                setCamera(window.index, channel);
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
            boolean closed = window.camera != null;
            window.camera = camera;
            window.properties.clear();
            for (VideoViewListener listener : listeners) {
                if (camera != null) {
                    listener.onWindowOpened(windowIndex);
                } else if (closed) {
                    listener.onWindowClosed(windowIndex);
                }
            }
        }
    }

    public PlaybackCamera getCamera(int windowIndex) {
        CellWindow window = window(windowIndex);
        return window == null ? null : window.camera;
    }

    public boolean hasCamera(int windowIndex) {
        return getCamera(windowIndex) != null;
    }

    // ---- the windows on screen ----

    /** Only the selected window shows (all of the view). */
    public boolean isMaxWindow() {
        return maxWindow;
    }

    public void setMaxWindow(boolean maxWindow) {
        this.maxWindow = maxWindow;
        requestLayout();
    }

    /** Toggles between the selected window alone and its page of four. */
    public void switchWindowMode() {
        setMaxWindow(!maxWindow);
        int pages = maxWindow ? windows.size() : (windows.size() + 3) / 4;
        int page = maxWindow ? selectedWinID : selectedWinID / 4;
        for (VideoViewListener listener : listeners) {
            listener.onPageSelected(selectedWinID, page + 1, pages, maxWindow ? PageChange.MaxWindow : PageChange.ResumeWindow);
        }
    }

    /** All windows show on one page (one window alone, or up to four). */
    public boolean isSinglePage() {
        return maxWindow ? windows.size() <= 1 : windows.size() <= 4;
    }

    /** Whether the screen lets a swipe move to the next page (more than one channel). */
    public void setSupportSlide(boolean supportSlide) {
        this.supportSlide = supportSlide;
    }

    public boolean isSupportSlide() {
        return supportSlide;
    }

    /** The screens start a page's windows as it shows (none waits for a tap first). */
    public boolean isAutoPlay() {
        return true;
    }

    /** Plays every window with a source on the selected window's page. */
    public void playCurrentPage() {
        int first = maxWindow ? selectedWinID : selectedWinID / 4 * 4;
        int last = maxWindow ? selectedWinID : Math.min(first + 3, windows.size() - 1);
        for (int i = first; i <= last; i++) {
            play(i);
        }
    }

    /** The window's place on its page (0..3). */
    public int getWindowIndex(int windowIndex) {
        return windowIndex % 4;
    }

    /** No window is dragged here: windows are closed by the screens' controls. */
    public boolean isInDragMode() {
        return false;
    }

    // ---- playing ----

    public void play(int windowIndex) {
        CellWindow window = window(windowIndex);
        if (window != null && window.camera != null) {
            window.stop();
            for (VideoViewListener listener : listeners) {
                listener.beforePlay(windowIndex);
            }
            window.setState(PlayState.LOADING);
            window.camera.play(window);
        }
    }

    /** Redraws the window and what lies over it (after its source changed its key or cover). */
    public void reload(int windowIndex) {
        CellWindow window = window(windowIndex);
        if (window != null) {
            window.frame.requestLayout();
            window.frame.invalidate();
        }
    }

    public void reloadAll() {
        for (CellWindow window : windows) {
            reload(window.index);
        }
    }

    public void restart(int windowIndex) {
        play(windowIndex);
    }

    /** Whether the screen lets the window play (CAN_PLAY). */
    public boolean canPlay(int windowIndex) {
        return getBooleanProperty(windowIndex, CAN_PLAY);
    }

    /** Whether the window's stream was going (loading or playing) and the user did not stop it. */
    public boolean needReopen(int windowIndex) {
        PlayState state = getPlayState(windowIndex);
        return (state == PlayState.LOADING || state == PlayState.PLAYING) && !getBooleanProperty(windowIndex, STOP_BY_USER);
    }

    public void stop(int windowIndex) {
        CellWindow window = window(windowIndex);
        if (window != null) {
            window.stop();
        }
    }

    /** Stops the window and keeps it stopped (STOP_BY_USER) until the screen clears that. */
    public void stopPlayByUser(int windowIndex) {
        setBooleanProperty(windowIndex, STOP_BY_USER, true);
        stop(windowIndex);
    }

    public void stopAll() {
        for (CellWindow window : windows) {
            stop(window.index);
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

    public boolean isPaused(int windowIndex) {
        return getPlayState(windowIndex) == PlayState.PAUSE;
    }

    /** Some window is paused and none plays or loads. */
    public boolean isAllPaused() {
        boolean paused = false;
        for (CellWindow window : windows) {
            if (window.state == PlayState.PLAYING || window.state == PlayState.LOADING) {
                return false;
            }
            paused |= window.state == PlayState.PAUSE;
        }
        return paused;
    }

    public PlayState getPlayState(int windowIndex) {
        CellWindow window = window(windowIndex);
        return window == null ? null : window.state;
    }

    /** The window waits for the right stream password. */
    public boolean isWaitingPassword(int windowIndex) {
        return getBooleanProperty(windowIndex, VIDEO_KEY_ERROR) || getBooleanProperty(windowIndex, RTSP_AUTH_FAILED);
    }

    /** 1: what the window plays may be recorded (always, here). */
    public int getRecordMode(int windowIndex) {
        return 1;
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
            for (VideoViewListener listener : listeners) {
                listener.onSpeedChanged(speed);
            }
        }
    }

    public int getPlaySpeed(int windowIndex) {
        CellWindow window = window(windowIndex);
        return window == null ? 1 : window.speed;
    }

    // ---- sound ----

    public boolean openSound(int windowIndex) {
        CellWindow window = window(windowIndex);
        boolean open = window != null && window.playWindow.playAudio();
        notifyAudio(open);
        return open;
    }

    public void closeSound(int windowIndex) {
        CellWindow window = window(windowIndex);
        if (window != null) {
            window.playWindow.stopAudio();
            notifyAudio(false);
        }
    }

    private void notifyAudio(boolean open) {
        for (VideoViewListener listener : listeners) {
            listener.onAudioChanged(open ? 1 : 0);
        }
    }

    public boolean isSoundOpen(int windowIndex) {
        CellWindow window = window(windowIndex);
        return window != null && window.playWindow.isAudioPlaying() && !audioPaused;
    }

    /** Silences the windows' sound (while talking). */
    public void pauseAudio() {
        audioPaused = true;
        for (CellWindow window : windows) {
            window.soundPaused |= window.playWindow.isAudioPlaying();
            window.playWindow.stopAudio();
        }
    }

    public void resumeAudio() {
        audioPaused = false;
        for (CellWindow window : windows) {
            if (window.soundPaused) {
                window.soundPaused = false;
                window.playWindow.playAudio();
            }
        }
    }

    // ---- snapshots and recordings ----

    /**
     * Writes the window's picture to path (a JPEG); false when it shows none. The listeners hear
     * of it either way: the window's SNAP_IMAGE_PATH is the path, empty when nothing was written.
     */
    public boolean snapshot(int windowIndex, String path) {
        CellWindow window = window(windowIndex);
        if (window == null) {
            return false;
        }
        boolean written = window.playWindow.snapShot(path);
        window.properties.put(SNAP_IMAGE_PATH, written ? path : "");
        for (VideoViewListener listener : listeners) {
            listener.onSnapshotResult(windowIndex);
        }
        return written;
    }

    /** Starts recording the window: its picture to the image path, the stream to the video path. */
    public void execute(int windowIndex, RecordCommand command) {
        CellWindow window = window(windowIndex);
        if (window != null && window.playWindow.startRecord(command.getVideoPath())) {
            window.playWindow.snapShot(command.getImagePath());
            notifyRecord(windowIndex);
        }
    }

    /** A snapshot of the window to the command's local file. */
    public void execute(int windowIndex, LocalFileCommand command) {
        snapshot(windowIndex, command.getPath());
    }

    public boolean isRecording(int windowIndex) {
        CellWindow window = window(windowIndex);
        return window != null && window.playWindow.isRecording();
    }

    public void stopRecord(int windowIndex) {
        CellWindow window = window(windowIndex);
        if (window != null && window.playWindow.isRecording()) {
            window.playWindow.stopRecord();
            notifyRecord(windowIndex);
        }
    }

    private void notifyRecord(int windowIndex) {
        for (VideoViewListener listener : listeners) {
            listener.onRecordStatusChanged(windowIndex);
        }
    }

    /** Writes a cover picture of what the window shows now to the cache file named after the request's URL. */
    public void loadCover(int windowIndex, CoverLoadRequest request) {
        CellWindow window = window(windowIndex);
        String path = new File(getContext().getCacheDir(), "cover_" + Math.abs(String.valueOf(request.url).hashCode()) + ".jpg").getPath();
        if (window != null && window.playWindow.snapShot(path)) {
            request.listener.onCoverLoaded(windowIndex, path);
        } else {
            request.listener.onCoverFailed(windowIndex);
        }
    }

    // ---- talk ----

    /**
     * Opens talk with the window's channel (one talk at a time): to the channel rather than the
     * device when talkWithChannel, stopping the window's video while talking when stopStream
     * (the talk then stays when the video stops). The result comes as onTalkResult.
     */
    public void startTalk(final int windowIndex, boolean talkWithChannel, boolean streamTalk, boolean stopStream) {
        CellWindow window = window(windowIndex);
        if (window == null || !(window.camera instanceof LCChannel)) {
            return;
        }
        LCChannel channel = (LCChannel) window.camera;
        stopTalk(talkWinID);
        talkWinID = windowIndex;
        talkDetached = stopStream;
        if (stopStream) {
            window.stop();
        }
        LCSDK_Talk.setListener(new LCSDK_TalkerListener() {
            @Override
            public void onTalkResult(final String code, final int type) {
                mainHandler.post(() -> {
                    if (talkWinID == windowIndex) {
                        for (VideoViewListener listener : listeners) {
                            listener.onTalkResult(windowIndex, code, type);
                        }
                    }
                });
            }
        });
        String psk = channel.getPassword() == null ? "" : channel.getPassword();
        // Without the device's RTSP login the talk goes with the default one ("" asks for it).
        String user = channel.getRTSPAuthUserName() == null ? "" : channel.getRTSPAuthUserName();
        String password = channel.getRTSPAuthPassword() == null ? "" : channel.getRTSPAuthPassword();
        LCSDK_Talk.startTalk(channel.getDeviceId(), channel.getChannelId(), user, password, 0, channel.getEncryptMode(), psk, channel.isForceMts(), "",
                talkWithChannel ? "channel" : "talk", channel.isHttpTalkSupport() == 1 ? 1 : 0, 0,
                channel.isSupportAudioEncodeControlV2(), channel.isTlsEnable(), null, "", true);
    }

    /** Opens the microphone (and with speaker the talk's sound) once the talk is open. */
    public void startTalkAudio(int windowIndex, boolean streamTalk, boolean speaker) {
        if (isTalking(windowIndex)) {
            LCSDK_Talk.startSampleAudio();
            if (speaker) {
                LCSDK_Talk.playSound();
            }
        }
    }

    public void stopTalk(int windowIndex) {
        if (windowIndex >= 0 && windowIndex == talkWinID) {
            LCSDK_Talk.stopTalk();
            talkWinID = -1;
            talkDetached = false;
        }
    }

    public boolean isTalking(int windowIndex) {
        return windowIndex >= 0 && windowIndex == talkWinID;
    }

    public boolean hasTalkingWindow() {
        return talkWinID >= 0;
    }

    public int getCurTalkWinID() {
        return talkWinID;
    }

    /** The window's talk stays when its video stops. */
    public boolean isTalkDetached(int windowIndex) {
        return isTalking(windowIndex) && talkDetached;
    }

    // ---- properties ----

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

    public void setObjectProperty(int windowIndex, String key, Object value) {
        setProperty(windowIndex, key, value);
    }

    public void setBooleanProperty(int windowIndex, String key, boolean value) {
        setProperty(windowIndex, key, value);
    }

    public void setIntProperty(int windowIndex, String key, int value) {
        setProperty(windowIndex, key, value);
    }

    public void setStringProperty(int windowIndex, String key, String value) {
        setProperty(windowIndex, key, value);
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

    /** Redraws the windows (only the selected one after setNeedRefreshAllCellWindowLayout(false)). */
    public void refresh() {
        requestLayout();
        for (CellWindow window : windows) {
            if (refreshAllCells || window.index == selectedWinID) {
                window.playWindow.postInvalidate();
            }
        }
    }

    public void setNeedRefreshAllCellWindowLayout(boolean refreshAll) {
        refreshAllCells = refreshAll;
    }

    /** Stops every window and talk. */
    public void destroy() {
        stopTalk(talkWinID);
        stopAll();
        listeners.clear();
    }

    private CellWindow window(int windowIndex) {
        return windowIndex >= 0 && windowIndex < windows.size() ? windows.get(windowIndex) : null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // wrap_content: a 16:9 picture, within the height given
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = width * 9 / 16;
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, width * 9 / 16);
        }
        int columns = columns();
        int rows = maxWindow ? 1 : (Math.min(4, windows.size()) + columns - 1) / Math.max(1, columns);
        for (CellWindow window : windows) {
            window.frame.measure(MeasureSpec.makeMeasureSpec(width / columns, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height / Math.max(1, rows), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    /** Lays out the selected window alone, or the page of four it is on. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int columns = columns();
        int page = selectedWinID / 4;
        for (CellWindow window : windows) {
            boolean shown = maxWindow ? window.index == selectedWinID : window.index / 4 == page;
            window.frame.setVisibility(shown ? VISIBLE : GONE);
            if (!shown) {
                continue;
            }
            int place = maxWindow ? 0 : getWindowIndex(window.index);
            int w = window.frame.getMeasuredWidth();
            int h = window.frame.getMeasuredHeight();
            int x = (place % columns) * w;
            int y = (place / columns) * h;
            window.frame.layout(x, y, x + w, y + h);
        }
    }

    private int columns() {
        return maxWindow || windows.size() <= 1 ? 1 : 2;
    }

    /** One window: its play window, source, state and properties. */
    private class CellWindow extends LCSDK_PlayListener implements PlayController {
        final int index;
        final LCSDK_PlayWindow playWindow;
        final FrameLayout frame;
        final Map<String, Object> properties = new HashMap<>();
        PlaybackCamera camera;
        volatile PlayState state = PlayState.STOPPED;
        int speed = 1;
        boolean soundPaused;

        CellWindow(int index) {
            this.index = index;
            playWindow = new LCSDK_PlayWindow(getContext(), false);
            playWindow.setListener(this);
            playWindow.setIndex(index);
            frame = new FrameLayout(getContext());
            frame.addView(playWindow, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            frame.setOnClickListener(v -> setSelectedWinID(this.index));
        }

        void stop() {
            if (playWindow.isRecording()) {
                stopRecord(index);
            }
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
            for (VideoViewListener listener : listeners) {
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
            if (record.getFileName() != null && !record.getFileName().isEmpty()) {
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
        public void onPlayBegan(int batchIndex) {
            post(() -> {
                setState(PlayState.PLAYING);
                for (VideoViewListener listener : listeners) {
                    listener.onPlaySuccess(index);
                }
            });
        }

        @Override
        public void onPlayerResult(int batchIndex, final String code, final int type) {
            boolean ready = "4".equals(code) || "1000".equals(code) || ("0".equals(code) && type == 3);
            if (ready) {
                return;
            }
            post(() -> {
                VideoLog.log(TAG, "window " + index + " result " + code + "/" + type);
                for (VideoViewListener listener : listeners) {
                    listener.reportPlayStatus(index, type);
                }
                setState(PlayState.STOPPED);
                for (VideoViewListener listener : listeners) {
                    if (com.lorreno.common.play.PlayWindow.WRONG_KEY.equals(code) && type != 99) {
                        listener.onPasswordError(index, psk().isEmpty());
                    } else {
                        listener.onPlayError(index, code, type);
                        listener.handleVideoEvent(EventID.PLAYER_ERROR_CALL_BACK, index, type, code);
                    }
                }
            });
        }

        @Override
        public void onPlayFinished(int batchIndex) {
            post(() -> {
                setState(PlayState.FINISHED);
                for (VideoViewListener listener : listeners) {
                    listener.onPlayFinished(index);
                }
            });
        }

        @Override
        public void onFileTime(int batchIndex, long size, final long time) {
            post(() -> {
                for (VideoViewListener listener : listeners) {
                    listener.onPlayTimeRange(index, 0, time);
                }
            });
        }

        @Override
        public void onPlayerTime(int batchIndex, final long time) {
            post(() -> {
                for (VideoViewListener listener : listeners) {
                    listener.onTimeChanged(index, time);
                }
            });
        }

        @Override
        public void onResolutionChanged(int batchIndex, final int width, final int height) {
            post(() -> {
                for (VideoViewListener listener : listeners) {
                    listener.onFrameChanged(index, width, height);
                }
            });
        }
    }
}
