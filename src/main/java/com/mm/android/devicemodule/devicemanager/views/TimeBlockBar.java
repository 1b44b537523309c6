package com.mm.android.devicemodule.devicemanager.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.mm.android.devicemodule.devicemanager.entity.TimeRange;

import java.util.ArrayList;
import java.util.List;

/**
 * A bar for one day: the spans (clip rects) drawn in colour over a grey 24 hours. scale zooms the
 * day (1 = the whole day fits) and progress scrolls a zoomed day, in seconds from midnight.
 */
public class TimeBlockBar extends View {
    private static final long DAY = 24 * 3600;
    private final Paint background = new Paint();
    private final Paint block = new Paint();
    private final List<TimeRange> ranges = new ArrayList<>();
    private float scale = 1;
    private int progress;

    public TimeBlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setColor(Color.rgb(0xE5, 0xE5, 0xE5));
        block.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    public void setClipRects(List<TimeRange> timeRanges) {
        ranges.clear();
        ranges.addAll(timeRanges);
        invalidate();
    }

    public void setScale(float scale) {
        this.scale = scale;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float perSecond = getWidth() * scale / DAY;
        canvas.drawRect(0, 0, getWidth(), getHeight(), background);
        for (TimeRange range : ranges) {
            canvas.drawRect((range.getBegin() - progress) * perSecond, 0, (range.getEnd() - progress) * perSecond, getHeight(), block);
        }
    }
}
