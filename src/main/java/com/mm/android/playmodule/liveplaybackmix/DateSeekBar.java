/*
 * Draws one day as a strip whose fixed centre line marks the current second, with coloured clip
 * bars and time marks placed around it. Touches become moves along the day. Progress is kept as
 * whole seconds from startDate and clamped to the day. Drawing and dragging both go through
 * secondsPerPixel, which depends on the view's width and the zoom scale, so zooming changes how
 * far a drag moves. Listeners hear the touch start, each drag step, each pinch step and, on
 * release, the final time when a drag happened.
 */
package com.mm.android.playmodule.liveplaybackmix;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.mm.android.playmodule.liveplaybackmix.entity.ClipRect;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A day's timeline: the records of the day drawn as clips, the time under the fixed centre line
 * (the progress, seconds from the day's start) and hour marks. Dragging moves the day under the
 * line, pinching zooms (scale = how many times the whole day the bar's width shows).
 */
public class DateSeekBar extends View {
    /**
     * 86400; progress runs from 0 to one less than this.
     */
    private static final long DAY_SECONDS = 24 * 3600;

    /** What the bar tells while it is touched. */
    public interface OnSeekBarChangeListener {
        /** Dragging: time is the time under the line, ms since the epoch. */
        void onProgressChanging(DateSeekBar seekBar, long time, float x, float y);

        /** The drag ended: time is the time under the line, seconds since the epoch. */
        void onSeekFinished(DateSeekBar seekBar, long time, int state);

        /**
         * Called after each pinch step with the scale already clamped by setScale.
         */
        void onScaleChanged(DateSeekBar seekBar, float scale);

        /**
         * offset is the step's finger movement in pixels, not seconds.
         */
        void onScrolled(DateSeekBar seekBar, float scale, float offset);

        void onTouchStart(DateSeekBar seekBar);

        void onTouchEnd(DateSeekBar seekBar);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private final List<ClipRect> clipRects = new ArrayList<>();
    private OnSeekBarChangeListener listener;
    /**
     * The epoch until setStartDate is called; getCurTime adds progress to it.
     */
    private Date startDate = new Date(0);
    private long progress;
    private float scale = 1f;
    private boolean canTouch = true;
    private boolean dragged;
    private float lastX;
    /**
     * Fractional seconds left over from earlier move steps. At scale 96 on a 1080-pixel view one
     * pixel is about 0.833 s: a 1-pixel step moves 0 and keeps 0.833, and the next reaches 1.667,
     * moves 1 and keeps 0.667, so slow drags still move the line.
     */
    private float pendingSeconds;
    private int thumbColor = 0xFF1E90FF;
    private int scaleTextColor = 0xFF808080;
    private int scaleColor = 0x80808080;
    private int fillColor = 0xFFF5F5F5;

    public DateSeekBar(Context context) {
        this(context, null);
    }

    public DateSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(10 * getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                setScale(scale * detector.getScaleFactor());
                if (listener != null) {
                    listener.onScaleChanged(DateSeekBar.this, scale);
                }
                return true;
            }
        });
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /** The day the bar shows; times are counted from it. */
    public void setStartDate(Date date) {
        startDate = date;
        invalidate();
    }

    public Date getStartDate() {
        return startDate;
    }

    /** The day's start, ms since the epoch. */
    public long getStartTime() {
        return startDate.getTime();
    }

    /** The day's last second, ms since the epoch. */
    public long getEndTime() {
        // Start plus 86399 s, the last second progress can reach.
        return startDate.getTime() + (DAY_SECONDS - 1) * 1000;
    }

    /** The time under the line, seconds since the epoch. */
    public long getCurTime() {
        // The start's milliseconds are dropped by integer division before progress is added.
        return startDate.getTime() / 1000 + progress;
    }

    /** Seconds from the day's start. */
    public void setProgress(long seconds) {
        // Clamps into 0..86399: -5 gives 0 and 90000 gives 86399.
        progress = Math.max(0, Math.min(DAY_SECONDS - 1, seconds));
        invalidate();
    }

    public long getProgress() {
        return progress;
    }

    public void setClipRects(List<ClipRect> rects) {
        clipRects.clear();
        if (rects != null) {
            clipRects.addAll(rects);
        }
        invalidate();
    }

    public int getClipRectCounts() {
        return clipRects.size();
    }

    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /** 1 shows the whole day across the bar; at most 96 (a quarter of an hour). */
    public void setScale(float scale) {
        // Clamped to 1..96; at 96 the width spans 86400 / 96 = 900 s. The pinch listener also goes
        // through here, so zooming stays in this range.
        this.scale = Math.max(1f, Math.min(96f, scale));
        invalidate();
    }

    public float getScale() {
        return scale;
    }

    /** Clears the clips and moves the line to the day's start. */
    public void reset() {
        clipRects.clear();
        progress = 0;
        invalidate();
    }

    public void release() {
        listener = null;
        clipRects.clear();
    }

    public void setThumbColor(int color) {
        thumbColor = color;
    }

    public void setScaleTextColor(int color) {
        scaleTextColor = color;
    }

    public void setScaleColor(int color) {
        scaleColor = color;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    private float secondsPerPixel() {
        // 86400 / scale / width, e.g. 80 s at scale 1 on a 1080-pixel view. It is 0 before layout,
        // which onDraw treats as nothing to draw and which keeps a drag from moving.
        return getWidth() == 0 ? 0 : DAY_SECONDS / scale / getWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouch) {
            return false;
        }
        // Fed every event before the switch, so a pinch is tracked while the same event is also
        // handled below.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                dragged = false;
                lastX = event.getX();
                pendingSeconds = 0;
                if (listener != null) {
                    listener.onTouchStart(this);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Only one-finger moves outside a pinch drag the line, so a zoom does not also
                // scroll.
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    float dx = event.getX() - lastX;
                    lastX = event.getX();
                    pendingSeconds += dx * secondsPerPixel();
                    long moved = (long) pendingSeconds;
                    pendingSeconds -= moved;
                    // Subtracted: a rightward drag (positive dx) brings earlier seconds under the
                    // line.
                    setProgress(progress - moved);
                    dragged = true;
                    if (listener != null) {
                        listener.onProgressChanging(this, getCurTime() * 1000, event.getX(), event.getY());
                        listener.onScrolled(this, scale, dx);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (listener != null) {
                    if (dragged) {
                        // Seconds here, unlike the milliseconds of onProgressChanging; a tap with
                        // no move sends nothing, and state is always 0.
                        listener.onSeekFinished(this, getCurTime(), 0);
                    }
                    listener.onTouchEnd(this);
                }
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float perPixel = secondsPerPixel();
        if (width == 0 || perPixel == 0) {
            return;
        }
        canvas.drawColor(fillColor);
        float centre = width / 2f;
        // The second at the left edge, negative near the day's start.
        long left = progress - (long) (centre * perPixel);
        for (ClipRect clip : clipRects) {
            paint.setColor(clip.color);
            // x = centre + (second - progress) / perPixel; clips off screen are drawn beyond the
            // canvas edges.
            canvas.drawRect(centre + (clip.startSecond - progress) / perPixel, height / 3f,
                    centre + (clip.endSecond - progress) / perPixel, height, paint);
        }
        // Mark spacing: 15 minutes from scale 24, hourly from scale 6, otherwise every 4 hours.
        long step = scale >= 24 ? 900 : scale >= 6 ? 3600 : 4 * 3600;
        paint.setColor(scaleColor);
        // Starts at the step multiple at or left of the left edge, never below 0: left 5000 with
        // step 3600 starts at 3600. It runs through 86400, so 24:00 can show, and stops once a
        // mark is past the right edge.
        for (long second = Math.max(0, left - left % step); second <= DAY_SECONDS; second += step) {
            float x = centre + (second - progress) / perPixel;
            if (x > width) {
                break;
            }
            paint.setColor(scaleColor);
            canvas.drawLine(x, 0, x, height / 4f, paint);
            paint.setColor(scaleTextColor);
            canvas.drawText(String.format(Locale.US, "%02d:%02d", second / 3600, second % 3600 / 60), x + 2, height / 4f, paint);
        }
        paint.setColor(thumbColor);
        // The 2-pixel centre line is drawn last, so it sits over the clips and marks.
        canvas.drawRect(centre - 1, 0, centre + 1, height, paint);
    }
}
