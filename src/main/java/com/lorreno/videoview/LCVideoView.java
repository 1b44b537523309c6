package com.lorreno.videoview;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lorreno.lcsdk.LCSDK_PlayListener;
import com.lorreno.lcsdk.LCSDK_PlayWindow;
import com.lorreno.lcsdk.LCSDK_StatusCode;
import com.lorreno.lcsdk.LCSDK_Talk;
import com.lorreno.videoview.command.DevRecordCamera;
import com.lorreno.videoview.command.PlayCommandTarget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The video area of a play screen: one window per source, shown one at a time (max window) or
 * four to a page. Each window plays its source through an LCSDK_PlayWindow and keeps a bag of
 * named properties that the screens read and write. Play results, state changes, recordings
 * and snapshots are reported to the listeners on the main thread.
 */
public class LCVideoView extends FrameLayout {
    public static final String STOP_BY_USER = "lc.player.property.STOP_BY_USER";
    public static final String CAN_PLAY = "lc.player.property.CAN_PLAY";
    public static final String SNAP_IMAGE_PATH = "lc.player.property.PROPERTY_PLAYER_SNAP_IMAGE_PATH";
    public static final String RECORD_PATH = "lc.player.property.PLAYER_RECORD_PATH";
    public static final String VIDEO_KEY_ERROR = "lc.player.property.VIDEO_KEY_ERROR";
    public static final String RTSP_AUTH_FAILED = "lc.player.property.RTSP_AUTH_FAILED";

    private final List<CellWindow> windows = new ArrayList<>();
    private final List<VideoViewListener> listeners = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int selectedWinId;
    private boolean maxWindow = true;
    private int talkWinId = -1;
    private boolean talkDetached;
    private boolean audioPaused;

    public LCVideoView(Context context) {
        super(context);
    }

    public LCVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addListener(VideoViewListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Puts one window per source, the first selected; the old windows are stopped and closed. */
    public void setChannels(List<? extends PlaybackCamera> cameras) {
        stopAll();
        for (int i = windows.size() - 1; i >= 0; i--) {
            removeView(windows.get(i).frame);
            for (VideoViewListener l : listeners) {
                l.onWindowClosed(i);
            }
        }
        windows.clear();
        selectedWinId = 0;
        for (PlaybackCamera camera : cameras) {
            CellWindow window = new CellWindow(windows.size(), camera);
            windows.add(window);
            addView(window.frame);
        }
        requestLayout();
        for (CellWindow window : windows) {
            for (VideoViewListener l : listeners) {
                l.onWindowOpened(window.id);
            }
        }
    }

    public int getCellWindowSize() {
        return windows.size();
    }

    private CellWindow window(int winId) {
        return winId >= 0 && winId < windows.size() ? windows.get(winId) : null;
    }

    public boolean hasCamera(int winId) {
        return getCamera(winId) != null;
    }

    public PlaybackCamera getCamera(int winId) {
        CellWindow window = window(winId);
        return window == null ? null : window.camera;
    }

    /** The frame a window shows in: its play window first, then whatever the screen lays over it. */
    public FrameLayout getWindowView(int winId) {
        CellWindow window = window(winId);
        return window == null ? null : window.frame;
    }

    public boolean isWindowAvailable() {
        return !windows.isEmpty();
    }

    public int getSelectedWinID() {
        return selectedWinId;
    }

    /** Selects a window as a tap does. */
    public void selectWindow(int winId) {
        if (window(winId) == null) {
            return;
        }
        selectedWinId = winId;
        if (!maxWindow) {
            requestLayout();
        }
        for (VideoViewListener l : listeners) {
            l.onWindowSelected(winId);
        }
    }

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
        for (VideoViewListener l : listeners) {
            l.onPageSelected(selectedWinId, getPageIndex(), getPageCount(), maxWindow ? PageChange.MaxWindow : PageChange.ResumeWindow);
        }
    }

    private int getPageIndex() {
        return (maxWindow ? selectedWinId : selectedWinId / 4) + 1;
    }

    private int getPageCount() {
        return maxWindow ? windows.size() : (windows.size() + 3) / 4;
    }

    /** The window's place on its page (0..3). */
    public int getWindowIndex(int winId) {
        return winId % 4;
    }

    /** No window is being dragged here: windows are closed from the screen's own controls. */
    public boolean isInDragMode() {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int cellWidth = maxWindow ? width : width / 2;
        int cellHeight = maxWindow ? height : height / 2;
        for (CellWindow window : windows) {
            window.frame.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        int page = selectedWinId / 4;
        for (CellWindow window : windows) {
            View view = window.frame;
            boolean shown = maxWindow ? window.id == selectedWinId : window.id / 4 == page;
            view.setVisibility(shown ? VISIBLE : GONE);
            if (!shown) {
                continue;
            }
            if (maxWindow) {
                view.layout(0, 0, width, height);
            } else {
                int place = getWindowIndex(window.id);
                int x = place % 2 * width / 2;
                int y = place / 2 * height / 2;
                view.layout(x, y, x + width / 2, y + height / 2);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && !windows.isEmpty()) {
            int winId = selectedWinId;
            if (!maxWindow) {
                int place = (event.getX() < getWidth() / 2f ? 0 : 1) + (event.getY() < getHeight() / 2f ? 0 : 2);
                winId = Math.min(windows.size() - 1, selectedWinId / 4 * 4 + place);
            }
            selectWindow(winId);
        }
        return true;
    }

    // ---- the windows' properties ----

    public Object getObjectProperty(int winId, String key) {
        CellWindow window = window(winId);
        return window == null ? null : window.properties.get(key);
    }

    public void setObjectProperty(int winId, String key, Object value) {
        CellWindow window = window(winId);
        if (window != null) {
            window.properties.put(key, value);
        }
    }

    public boolean getBooleanProperty(int winId, String key) {
        Object value = getObjectProperty(winId, key);
        return value instanceof Boolean && (Boolean) value;
    }

    public void setBooleanProperty(int winId, String key, boolean value) {
        setObjectProperty(winId, key, value);
    }

    public int getIntProperty(int winId, String key) {
        Object value = getObjectProperty(winId, key);
        return value instanceof Integer ? (Integer) value : 0;
    }

    public void setIntProperty(int winId, String key, int value) {
        setObjectProperty(winId, key, value);
    }

    public String getStringProperty(int winId, String key) {
        Object value = getObjectProperty(winId, key);
        return value instanceof String ? (String) value : null;
    }

    public void setStringProperty(int winId, String key, String value) {
        setObjectProperty(winId, key, value);
    }

    // ---- playing ----

    public PlayState getPlayState(int winId) {
        CellWindow window = window(winId);
        return window == null ? PlayState.STOPPED : window.state;
    }

    public boolean canPlay(int winId) {
        return getBooleanProperty(winId, CAN_PLAY);
    }

    /** Plays the window's source from the start. */
    public void play(int winId) {
        CellWindow window = window(winId);
        if (window == null || window.camera == null) {
            return;
        }
        window.stopStream();
        window.setState(PlayState.LOADING);
        window.camera.play(window);
    }

    public void stop(int winId) {
        CellWindow window = window(winId);
        if (window != null && window.state != PlayState.STOPPED) {
            if (talkWinId == winId) {
                stopTalk(winId);
            }
            window.stopStream();
            window.setState(PlayState.STOPPED);
        }
    }

    public void stopAll() {
        for (CellWindow window : windows) {
            stop(window.id);
        }
    }

    /** Stops the window and keeps it stopped until STOP_BY_USER is cleared. */
    public void stopPlayByUser(int winId) {
        setBooleanProperty(winId, STOP_BY_USER, true);
        stop(winId);
    }

    public void reload(int winId) {
        if (getPlayState(winId) == PlayState.PLAYING || getPlayState(winId) == PlayState.LOADING) {
            play(winId);
        }
    }

    public void reloadAll() {
        for (CellWindow window : windows) {
            reload(window.id);
        }
    }

    public void restart(int winId) {
        play(winId);
    }

    public boolean isPaused(int winId) {
        return getPlayState(winId) == PlayState.PAUSE;
    }

    public boolean isAllPaused() {
        for (CellWindow window : windows) {
            if (window.state == PlayState.PLAYING || window.state == PlayState.LOADING) {
                return false;
            }
        }
        for (CellWindow window : windows) {
            if (window.state == PlayState.PAUSE) {
                return true;
            }
        }
        return false;
    }

    public void pauseAll() {
        for (CellWindow window : windows) {
            if (window.state == PlayState.PLAYING) {
                window.playWindow.pause();
                window.setState(PlayState.PAUSE);
            }
        }
    }

    public void resume(int winId) {
        CellWindow window = window(winId);
        if (window != null && window.state == PlayState.PAUSE) {
            window.playWindow.resume();
            window.setState(PlayState.PLAYING);
        }
    }

    public void resumeAll() {
        for (CellWindow window : windows) {
            resume(window.id);
        }
    }

    /** True while the window waits for the right stream password. */
    public boolean isWaitingPassword(int winId) {
        return getBooleanProperty(winId, VIDEO_KEY_ERROR) || getBooleanProperty(winId, RTSP_AUTH_FAILED);
    }

    /** 1 when the window's recording may be recorded again; live windows always may. */
    public int getRecordMode(int winId) {
        return 1;
    }

    // ---- sound ----

    public boolean isSoundOpen(int winId) {
        CellWindow window = window(winId);
        return window != null && window.soundOpen && !audioPaused;
    }

    public void openSound(int winId) {
        setSound(winId, true);
    }

    public void closeSound(int winId) {
        setSound(winId, false);
    }

    private void setSound(int winId, boolean open) {
        CellWindow window = window(winId);
        if (window != null) {
            window.soundOpen = open;
            for (VideoViewListener l : listeners) {
                l.onAudioChanged(open ? 1 : 0);
            }
        }
    }

    /** Silences the preview sound of every window (while talking). */
    public void pauseAudio() {
        audioPaused = true;
    }

    public void resumeAudio() {
        audioPaused = false;
    }

    // ---- talk ----

    /**
     * Opens talk with the window's device: over the device's HTTP talk protocol when the source
     * has it, else RTSP; the result comes to LCSDK_Talk's listener. needStopStream keeps the talk
     * open when the preview stops (a call's talk).
     */
    public void requestTalk(int winId, boolean multiDevice, boolean newTalk, boolean needStopStream) {
        PlaybackCamera camera = getCamera(winId);
        if (!(camera instanceof LCChannel)) {
            return;
        }
        LCChannel channel = (LCChannel) camera;
        talkWinId = winId;
        talkDetached = needStopStream;
        LCSDK_Talk.startTalk(channel.getDeviceId(), multiDevice ? channel.getChannelId() : 0, "admin", "admin", 0,
                channel.getEncryptMode(), channel.getPassword() == null ? "" : channel.getPassword(), false, "",
                "talk", newTalk ? channel.isHttpTalkSupport() : 0, 0, channel.isSupportAudioEncodeControlV2(),
                channel.isTlsEnable(), null, "", true);
    }

    /** Opens the microphone and speaker of the talk once it is open. */
    public void startTalkAudio(int winId, boolean newTalk, boolean speaker) {
        if (talkWinId == winId) {
            LCSDK_Talk.startSampleAudio();
            if (speaker) {
                LCSDK_Talk.playSound();
            }
        }
    }

    public void stopTalk(int winId) {
        if (talkWinId == winId) {
            talkWinId = -1;
            talkDetached = false;
            LCSDK_Talk.stopTalk();
        }
    }

    public boolean isTalking(int winId) {
        return talkWinId >= 0 && talkWinId == winId;
    }

    public boolean hasTalkingWindow() {
        return talkWinId >= 0;
    }

    public int getCurTalkWinID() {
        return talkWinId;
    }

    /** Whether the window's talk stays open when its preview stops. */
    public boolean isTalkDetached(int winId) {
        return isTalking(winId) && talkDetached;
    }

    // ---- recording and snapshots ----

    public void execute(int winId, PlayCommand command) {
        CellWindow window = window(winId);
        if (window != null) {
            command.execute(this, window);
        }
    }

    public boolean isRecording(int winId) {
        CellWindow window = window(winId);
        return window != null && window.playWindow.isRecording();
    }

    /** Ends the recording; the listeners hear of it once the file is written. */
    public void stopRecord(int winId) {
        CellWindow window = window(winId);
        if (window != null && window.playWindow.isRecording()) {
            window.playWindow.stopRecord();
        }
    }

    public boolean startRecord(CellWindow window, String videoPath, String imagePath) {
        if (window.state != PlayState.PLAYING || !window.playWindow.startRecord(videoPath)) {
            return false;
        }
        window.playWindow.snapShot(imagePath);
        notifyRecord(window.id);
        return true;
    }

    public void snapshot(CellWindow window, String path) {
        boolean written = window.state == PlayState.PLAYING && window.playWindow.snapShot(path);
        window.properties.put(SNAP_IMAGE_PATH, written ? path : "");
        for (VideoViewListener l : listeners) {
            l.onSnapshotResult(window.id);
        }
    }

    private void notifyRecord(int winId) {
        for (VideoViewListener l : listeners) {
            l.onRecordStatusChanged(winId);
        }
    }

    /**
     * Writes a cover picture of what the window shows now to the cache file named after the
     * request's URL.
     */
    public void loadCover(int winId, CoverLoadRequest request) {
        CellWindow window = window(winId);
        String path = new java.io.File(getContext().getCacheDir(), "cover_" + Math.abs(String.valueOf(request.url).hashCode()) + ".jpg").getPath();
        if (window != null && window.playWindow.snapShot(path)) {
            request.listener.onCoverLoaded(winId, path);
        } else {
            request.listener.onCoverFailed(winId);
        }
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    /** Stops every window and talk and drops the listeners. */
    public void destroy() {
        if (talkWinId >= 0) {
            stopTalk(talkWinId);
        }
        stopAll();
        listeners.clear();
    }

    /** Something a window is asked to do now: a snapshot or a recording. */
    public interface PlayCommand {
        void execute(LCVideoView view, CellWindow window);
    }

    /** One video window: its source, its play window and its properties. */
    public class CellWindow implements PlayController {
        final int id;
        final PlaybackCamera camera;
        final LCSDK_PlayWindow playWindow;
        final FrameLayout frame;
        final Map<String, Object> properties = new HashMap<>();
        PlayState state = PlayState.STOPPED;
        boolean soundOpen;

        CellWindow(int id, PlaybackCamera camera) {
            this.id = id;
            this.camera = camera;
            playWindow = new LCSDK_PlayWindow(getContext(), false);
            playWindow.setIndex(id);
            playWindow.setListener(new WindowListener());
            frame = new FrameLayout(getContext());
            frame.addView(playWindow);
        }

        void setState(PlayState newState) {
            if (state == newState) {
                return;
            }
            state = newState;
            for (VideoViewListener l : listeners) {
                l.onWindowStatusChanged(id, newState.name());
            }
        }

        void stopStream() {
            if (playWindow.isRecording()) {
                playWindow.stopRecord();
            }
            playWindow.stop();
        }

        @Override
        public void startPlay() {
            LCChannel channel = (LCChannel) camera;
            String password = channel.getPassword();
            String result = playWindow.playRTStream(channel.getDeviceId(), channel.getChannelId(),
                    channel.getRTSPAuthUserName(), channel.getRTSPAuthPassword(),
                    channel.getStreamType() == 0 ? LCSDK_StatusCode.STREAMMODE.STREAM_MAIN : LCSDK_StatusCode.STREAMMODE.STREAM_SUB1,
                    channel.getEncryptMode(), password == null ? "" : password, 0, false, channel.isForceMts() ? 1 : 0,
                    channel.isTlsEnable(), channel.isHttpPlaySupport() == 1, true, null, "");
            failIfRefused(result);
        }

        @Override
        public void playDeviceRecord() {
            DevRecordCamera record = (DevRecordCamera) camera;
            String password = record.getPassword();
            String result = playWindow.playDevRecordStream(record.getDeviceSn(), record.getChannelId(), record.getStreamType(),
                    record.getUsername(), record.getPwd(), record.getStartTime(), record.getEndTime(), record.getEncryptMode(),
                    password == null ? "" : password, 8, record.isHttpPlaySupport(), false, record.isTlsEnable(), true, 0, null, "");
            failIfRefused(result);
        }

        @Override
        public void playLive() {
            failIfRefused(playWindow.playLiveStream(camera.getSource(), 0));
        }

        @Override
        public void playPublicCloudRecord() {
            failIfRefused(playWindow.playLiveStream(camera.getSource(), 0));
        }

        @Override
        public LCSDK_PlayWindow getPlayWindow() {
            return playWindow;
        }

        private void failIfRefused(String result) {
            if (!TextUtils.equals("0", result)) {
                setState(PlayState.STOPPED);
                for (VideoViewListener l : listeners) {
                    l.onStringResult(id, result, 99);
                }
            }
        }

        private void onResult(String code, int type) {
            boolean ready = "4".equals(code) && type != 5 || "1000".equals(code) && type == 5;
            if (!ready) {
                stopStream();
                setState(PlayState.STOPPED);
            }
            for (VideoViewListener l : listeners) {
                l.onStringResult(id, code, type);
            }
        }

        private class WindowListener extends LCSDK_PlayListener {
            @Override
            public void onPlayerResult(int index, final String code, final int type) {
                mainHandler.post(() -> {
                    if (state == PlayState.LOADING) {
                        onResult(code, type);
                    }
                });
            }

            @Override
            public void onPlayBegan(int index) {
                mainHandler.post(() -> {
                    if (state == PlayState.LOADING) {
                        setState(PlayState.PLAYING);
                    }
                });
            }

            @Override
            public void onPlayFinished(int index) {
                mainHandler.post(() -> {
                    if (state == PlayState.PLAYING) {
                        setState(PlayState.FINISHED);
                    }
                });
            }

            @Override
            public void onPlayerTime(int index, final long time) {
                mainHandler.post(() -> {
                    for (VideoViewListener l : listeners) {
                        l.onTimeChanged(id, time);
                    }
                });
            }

            @Override
            public void onRecordStop(int index, int error) {
                mainHandler.post(() -> notifyRecord(id));
            }
        }
    }
}
