package com.lorreno.common.play;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the native play engine and its video renderer (libCommonSDK): a view that plays
 * one stream at a time. playAsync reads the PlayerParam JSON and, on its own thread, opens the
 * stream (StreamSource: an address of the cloud stand-in, or a file), checks the stream password
 * (psk), then reports onPlayerResult "4" ("1000" for DHHTTP) and onPlayBegan, and ticks
 * onPlayerTime/onReceiveData until stopped or, for a recording, until its end (onPlayFinished).
 * Failures: "0" ("5000" for DHHTTP) when the stream can't be reached, "7" for a wrong password.
 * A NetSDK handle (kind 3) stands for a device already logged in and plays a live picture.
 * The picture is a plain frame showing the stream's time; snapshots and local recordings are
 * written where asked.
 */
public class PlayWindow extends View {
    public static final String READY = "4";
    public static final String UNREACHABLE = "0";
    public static final String WRONG_KEY = "7";
    private static final long TICK = 100;

    protected final PlayerManager mPlayerManager = new PlayerManager();
    private IPlayListener listener;
    private volatile Session session;
    private final Paint paint = new Paint();

    public class PlayerManager {
        /** The stream (0 main, 1 sub ...) now playing, -1 when none. */
        public int getStreamMode_2() {
            Session s = session;
            return s == null || !s.playing ? -1 : s.header.optInt("stream");
        }
    }

    public PlayWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayWindow(Context context, boolean needSurfaceHolder) {
        super(context);
    }

    public void setPlayerListener(IPlayListener listener) {
        this.listener = listener;
    }

    public void showPlayRander() {
        setVisibility(VISIBLE);
    }

    public void hidePlayRander() {
        setVisibility(INVISIBLE);
    }

    public void playAsync(String json) {
        stopSession();
        try {
            session = new Session(new JSONObject(json));
            session.start();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public int stop() {
        stopSession();
        return 0;
    }

    public void stopAsync() {
        stopSession();
    }

    public void stopAsyncEx(boolean resetViewToBlack) {
        stopSession();
    }

    private void stopSession() {
        Session s = session;
        if (s != null) {
            stopRecord();
            s.stopped = true;
            s.interrupt();
        }
        session = null;
        postInvalidate();
    }

    public boolean isPlaying() {
        Session s = session;
        return s != null && s.playing;
    }

    /** Whether the stream shared under handleKey is playing here. */
    public boolean isOptHandleOK(String handleKey) {
        Session s = session;
        return s != null && s.playing && handleKey != null && handleKey.equals(s.param.optString("handleKey"));
    }

    public void setRenderPrivateData(boolean enable) {
    }

    /** The handle of the stream now playing (0 when none); sids[0] gets its stream. */
    public long getStreamHandle(long[] sids) {
        Session s = session;
        if (s == null || !s.playing) {
            return 0;
        }
        if (sids != null && sids.length > 0) {
            sids[0] = s.header.optInt("stream");
        }
        return s.getId();
    }

    public void pause() {
        Session s = session;
        if (s != null) {
            s.paused = true;
        }
    }

    public void resume() {
        Session s = session;
        if (s != null) {
            s.paused = false;
        }
    }

    public void setPlaySpeed(float speed) {
        Session s = session;
        if (s != null) {
            s.speed = speed;
        }
    }

    private volatile boolean audio;

    /** Turns the stream's sound on (only while playing). */
    public boolean playAudio() {
        audio = isPlaying();
        return audio;
    }

    public void stopAudio() {
        audio = false;
    }

    public boolean isAudioPlaying() {
        return audio && isPlaying();
    }

    /** Moves a recording's play position to seconds from its start. */
    public void seek(long seconds) {
        Session s = session;
        if (s != null) {
            s.elapsed = seconds * 1000;
        }
    }

    /** The time (s) of the frame now shown, 0 when none. */
    public long getCurrentTime() {
        Session s = session;
        return s == null ? 0 : s.time();
    }

    /** Writes the frame now shown to path as a JPEG. */
    public boolean snapShot(String path) {
        if (!isPlaying()) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 320), Math.max(getHeight(), 180), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    private ByteArrayOutputStream recording;
    private String recordPath;
    private long recordFrom;

    /** Starts writing what plays to path (a clear stream file). */
    public boolean startRecord(String path) {
        Session s = session;
        if (s == null || !s.playing || recording != null) {
            return false;
        }
        recording = new ByteArrayOutputStream();
        recordPath = path;
        recordFrom = s.time();
        return true;
    }

    public boolean isRecording() {
        return recording != null;
    }

    public synchronized void stopRecord() {
        if (recording == null) {
            return;
        }
        Session s = session;
        int error = 0;
        try (OutputStream out = new FileOutputStream(recordPath)) {
            JSONObject header = new JSONObject();
            if (s != null) {
                header = new JSONObject(s.header.toString());
            }
            header.put("encrypted", false).put("start", recordFrom).put("duration", Math.max(1, (s == null ? recordFrom : s.time()) - recordFrom));
            header.remove("check");
            out.write((header + "\n").getBytes(StandardCharsets.UTF_8));
            recording.writeTo(out);
        } catch (IOException | JSONException e) {
            error = -1;
        }
        recording = null;
        if (s != null && listener != null) {
            listener.onRecordStop(s.context, error);
        }
    }

    private synchronized void record(byte[] frames, int from, int length) {
        if (recording != null) {
            recording.write(frames, from, length);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Session s = session;
        canvas.drawColor(s != null && s.playing ? Color.rgb(40, 60, 80) : Color.BLACK);
        if (s != null && s.playing) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(32);
            canvas.drawText(s.param.optString("deviceSn") + "  " + s.time(), 20, 50, paint);
        }
    }

    private class Session extends Thread {
        final JSONObject param;
        final String context;
        final int kind;
        JSONObject header = new JSONObject();
        volatile boolean stopped;
        volatile boolean playing;
        volatile boolean paused;
        volatile float speed;
        volatile long elapsed;

        Session(JSONObject param) {
            this.param = param;
            this.context = param.optString("context");
            this.kind = param.optInt("kind");
            this.speed = (float) param.optDouble("speed", 1);
            if (speed <= 0) {
                speed = 1;
            }
        }

        long time() {
            long start = header.optLong("start");
            return (start > 0 ? start : System.currentTimeMillis() / 1000 - elapsed / 1000) + elapsed / 1000;
        }

        @Override
        public void run() {
            StreamSource source;
            try {
                if (kind == 3) {
                    if (param.optLong("handle") == 0) {
                        throw new IOException("no handle");
                    }
                    header.put("width", 1280).put("height", 720).put("stream", param.optInt("streamMode"))
                            .put("start", param.optLong("startTime"))
                            .put("duration", Math.max(0, param.optLong("endTime") - param.optLong("startTime")));
                    source = null;
                } else {
                    String address = kind == 4 ? param.optString("localFile") : param.optString("url", null);
                    if (address == null) {
                        throw new IOException("no address");
                    }
                    source = StreamSource.open(address);
                    header = source.header;
                }
            } catch (IOException | JSONException e) {
                report(kind == 5 ? "5000" : UNREACHABLE);
                return;
            }
            if (source != null && !source.opensWith(param.optString("psk", ""))) {
                report(WRONG_KEY);
                return;
            }
            elapsed = param.optLong("offsetTime") > header.optLong("start") && header.optLong("start") > 0
                    ? (param.optLong("offsetTime") - header.optLong("start")) * 1000 : 0;
            report(kind == 5 ? "1000" : READY);
            if (stopped) {
                return;
            }
            playing = true;
            postInvalidate();
            IPlayListener l = listener;
            if (l != null) {
                l.onPlayBegan(context);
                l.onResolutionChanged(context, header.optInt("width"), header.optInt("height"));
                if (kind == 4) {
                    l.onFileTime(context, source.frames.length, header.optLong("duration"));
                }
            }
            long duration = header.optLong("duration") * 1000;
            int offset = 0;
            while (!stopped) {
                try {
                    Thread.sleep(TICK);
                } catch (InterruptedException e) {
                    break;
                }
                if (paused || stopped) {
                    continue;
                }
                elapsed += (long) (TICK * speed);
                int length = source == null || source.frames.length == 0 ? 0 : Math.min(256, source.frames.length);
                if (length > 0) {
                    offset = offset + length > source.frames.length ? 0 : offset;
                    length = Math.min(length, source.frames.length - offset);
                    record(source.frames, offset, length);
                    offset += length;
                }
                l = listener;
                if (l != null && !stopped) {
                    l.onReceiveData(context, length);
                    l.onPlayerTime(context, time());
                }
                postInvalidate();
                if (duration > 0 && elapsed >= duration) {
                    playing = false;
                    if (l != null && !stopped) {
                        l.onPlayFinished(context);
                    }
                    break;
                }
            }
        }

        private void report(String code) {
            IPlayListener l = listener;
            if (l != null && !stopped) {
                l.onPlayerResult(context, code, kind);
            }
        }
    }
}
