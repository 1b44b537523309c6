/*
 * Turns touches on a round pad into PTZ direction callbacks. A touch that stays within 20 px of
 * where it went down is a tap and is reported on lift as onDirectionClicked. A touch that strays
 * further starts a drag with onStartMove, reports the direction on each move, and ends with
 * onDirectionChanged(null) and onStopMove. Directions are the eight 45-degree sectors around the
 * view's centre.
 */
package com.mm.android.playmodule.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorreno.videoview.Direction;

/**
 * The PTZ joystick: a tap moves the camera one step the way of the touch from the centre, a drag
 * keeps it moving that way until the finger lifts.
 */
public class Rudder extends View {
    /**
     * This is how many pixels the finger may move from the down point before a touch counts as a
     * drag; for example, (12, 16) is exactly 20 and stays a tap, while (15, 15) is about 21.2 and
     * starts a drag.
     */
    private static final float DRAG_SLOP = 20;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RudderListener listener;
    private float downX;
    private float downY;
    private boolean dragging;

    public Rudder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRudderListener(RudderListener listener) {
        this.listener = listener;
    }

    public void setRudderEnabled(boolean enabled) {
        setEnabled(enabled);
        // A disabled pad is also dimmed to 30% opacity.
        setAlpha(enabled ? 1f : 0.3f);
    }

    public void release() {
        // With no listener, onTouchEvent turns down every touch.
        listener = null;
    }

    /** The way from the centre to (x, y), in eight parts. */
    private Direction directionOf(float x, float y) {
        // y is subtracted from the centre because screen y grows downward, so a touch straight
        // above the centre gives +90 degrees, which maps to Up.
        double angle = Math.toDegrees(Math.atan2(getHeight() / 2f - y, x - getWidth() / 2f));
        // Shifts the angle into 0..360 and rounds it to the nearest 45-degree sector; % 8 folds
        // 337.5 and above back to Right, e.g. 350 -> 7.78 -> 8 -> 0, and -100 -> 260 -> 5.78 -> 6
        // (Down).
        int part = (int) Math.round(((angle + 360) % 360) / 45) % 8;
        return new Direction[]{Direction.Right, Direction.RightUp, Direction.Up, Direction.LeftUp,
                Direction.Left, Direction.LeftDown, Direction.Down, Direction.RightDown}[part];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || listener == null) {
            // Returning false on the down event means the rest of that gesture is not delivered to
            // this view.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > DRAG_SLOP) {
                    dragging = true;
                    listener.onStartMove();
                }
                if (dragging) {
                    listener.onDirectionChanged(directionOf(event.getX(), event.getY()));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    listener.onDirectionChanged(null);
                    listener.onStopMove();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    listener.onDirectionClicked(directionOf(event.getX(), event.getY()));
                }
                dragging = false;
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        paint.setColor(Color.argb(160, 255, 255, 255));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
        paint.setColor(Color.rgb(30, 110, 200));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 6f, paint);
    }

    public interface RudderListener {
        void onStartMove();

        /** null: the finger lifted. */
        void onDirectionChanged(Direction direction);

        void onDirectionClicked(Direction direction);

        void onStopMove();
    }
}
