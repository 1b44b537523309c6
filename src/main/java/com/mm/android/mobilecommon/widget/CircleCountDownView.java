/*
 * Draws a ring whose arc shrinks as secondsLeft counts down. A main-thread Handler drives it by
 * reposting the tick runnable every second until the count reaches zero. running marks an active
 * countdown. Besides the tick reposting itself, startCountDown and onAttachedToWindow post the
 * tick, and each first removes any pending one. When the count reaches zero, the tick clears
 * running, calls onCountDownFinished and does not repost.
 */
package com.mm.android.mobilecommon.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that empties over the countdown time (seconds) with the seconds left in its middle. The
 * listener hears when it starts and when the time is up; a stopped countdown never finishes.
 * The middle time marks the point at which the ring turns from the first colour to the second.
 */
public class CircleCountDownView extends View {
    public interface CountDownListener {
        default void onCountDownStarted() {
        }

        default void onCountDownFinished() {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private CountDownListener listener;
    private int countdownTime = 60;
    private int middleTime;
    private int secondsLeft = 60;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            invalidate();
            if (secondsLeft <= 0) {
                running = false;
                if (listener != null) {
                    listener.onCountDownFinished();
                }
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CircleCountDownView(Context context) {
        this(context, null);
    }

    public CircleCountDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(8);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40);
        textPaint.setColor(Color.DKGRAY);
    }

    public void setCountDownListener(CountDownListener listener) {
        this.listener = listener;
    }

    public void setCountdownTime(int seconds) {
        countdownTime = seconds;
        if (!running) {
            // A change made while running takes effect only at the next start, but the ring's
            // fraction uses the new total at once.
            secondsLeft = seconds;
        }
        invalidate();
    }

    public void setMiddleTime(int seconds) {
        middleTime = seconds;
        invalidate();
    }

    public void startCountDown() {
        // Clears any pending tick, so a restart never runs two tick chains that would count at
        // double speed.
        stopCountDown();
        secondsLeft = countdownTime;
        running = true;
        if (listener != null) {
            listener.onCountDownStarted();
        }
        // The first decrement comes one second after start, so with 60 the view shows 60s for a
        // full second and then 59s.
        handler.postDelayed(tick, 1000);
    }

    public void stopCountDown() {
        running = false;
        handler.removeCallbacks(tick);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Detaching removed the tick but left running set, so reattaching resumes from the same
        // count; the time spent detached is not counted.
        if (running) {
            handler.removeCallbacks(tick);
            handler.postDelayed(tick, 1000);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = ringPaint.getStrokeWidth();
        ring.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // The colour depends on elapsed seconds. With countdownTime 60 and middleTime 20, the ring
        // is blue while more than 40 seconds are left and amber from 40 down; with middleTime 0 it
        // is always amber.
        ringPaint.setColor(countdownTime - secondsLeft < middleTime ? Color.rgb(0x4E, 0xA7, 0xF2) : Color.rgb(0xFF, 0xBC, 0x17));
        // Sweeps clockwise from the top by the remaining fraction, so 30 of 60 seconds left gives
        // 180 degrees. Math.max keeps a countdownTime of 0 from dividing by zero.
        canvas.drawArc(ring, -90, 360f * secondsLeft / Math.max(1, countdownTime), false, ringPaint);
        // Subtracting half of ascent plus descent centres the text vertically on the view's
        // middle.
        canvas.drawText(secondsLeft + "s", getWidth() / 2f, getHeight() / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
