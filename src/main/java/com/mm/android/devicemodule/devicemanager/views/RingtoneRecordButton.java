/*
 * Draws a filled disc with a grey ring and a green arc whose sweep follows progress, and greys the
 * disc once recording is finished. setProgress, finishRecord and resetRecord each change state and
 * then invalidate so that onDraw repaints.
 */
package com.mm.android.devicemodule.devicemanager.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The hold-to-record button: a round button whose ring fills with the recording's progress (0 to
 * 1); finished, it is greyed until reset.
 */
public class RingtoneRecordButton extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private boolean finished;

    public RingtoneRecordButton(Context context) {
        this(context, null);
    }

    public RingtoneRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(float progress) {
        // Clamps into [0, 1]: 1.4 becomes 1 and -0.2 becomes 0, so the arc never sweeps past a
        // full turn.
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** The recording is over: the button takes no new one until resetRecord. */
    public void finishRecord() {
        finished = true;
        setEnabled(false);
        invalidate();
    }

    public void resetRecord() {
        finished = false;
        progress = 0;
        setEnabled(true);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the width; a 120 px view gets a 10 px stroke, and insetting
        // the oval by that amount keeps the ring inside the view.
        float stroke = getWidth() / 12f;
        bounds.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(finished ? 0xffbdbdbd : 0xfff18d00);
        canvas.drawOval(bounds, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xffe0e0e0);
        canvas.drawOval(bounds, paint);
        paint.setColor(0xff10aa6e);
        // Starts at the top (-90 degrees) and sweeps clockwise; progress 0.25 gives a 90 degree
        // arc that ends at the right.
        canvas.drawArc(bounds, -90, 360 * progress, false, paint);
    }
}
