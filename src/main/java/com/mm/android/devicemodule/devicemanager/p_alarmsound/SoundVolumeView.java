/*
 * Draws a five-step volume scale from 50dB to 90dB: a thumb bitmap at the top over the selected
 * step, a gradient bar below it, a row of outlined circles joined by short lines, and the labels
 * underneath. Vertical positions are fixed in init from the thumb bitmap's height; horizontal
 * centers and touch squares are recomputed from the measured width on each draw. A press inside a
 * step's touch square selects it, reports it to the listener and redraws, while setCurrentIndex
 * selects without reporting.
 */
package com.mm.android.devicemodule.devicemanager.p_alarmsound;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mm.android.devicemodule.R;

import java.util.ArrayList;
import java.util.List;

public class SoundVolumeView extends View {

    private float circleRadius;// 大圆的半径
    private float selectedRadius;// 当前状态的圆的半径
    private String[] labels = {"50dB", "60dB", "70dB", "80dB","90dB"};  // 标签
    /**
     * Spread evenly along the bar from left to right.
     */
    int[] gradientColors = {0xff10aa6e, 0xffffcc00, 0xffffa904, 0xffff4016, 0xffd40041};  // 渐变颜色
    private float paddingStart;  // 左边距
    private float paddingEnd;  // 右边距
    private Context context;
    /**
     * Filled by computePoints with one entry per label, so both lists share indices with labels.
     */
    private List<PointF> points = new ArrayList<>();    // 保存点的中心点
    private List<RectF> hitRects = new ArrayList<>();   // 保存点的触摸区域
    private Paint linePaint = new Paint();  // 渐变线画笔
    private Paint thumbPaint = new Paint(); // 滑块画笔
    private Paint circlePaint = new Paint();    // 圆圈画笔
    private Paint textPaint = new Paint();  // 标签画笔

    // 滑块bitmap及参数
    private Bitmap thumbBitmap;
    private float bitmapWidth;
    private float bitmapHeight;
    private float bitmapTop;

    private float lineY;
    private float labelBaseY;
    private float textY;

    /**
     * Starts at the last step; values outside 0 to 4 draw no marker or thumb.
     */
    private int currentIndex = 4; // 当前状态
    private float touchRadius;
    /**
     * Set only by a user press while a listener is attached; setCurrentIndex leaves it alone.
     */
    private boolean selectionMade;

    public SoundVolumeView(Context context) {
        this(context, null);
    }

    public SoundVolumeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SoundVolumeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        circleRadius = dpToPx(12.5f);
        selectedRadius = dpToPx(7.5f);
        paddingStart = dpToPx(15);
        paddingEnd = dpToPx(14);
        touchRadius = dpToPx(25);

        thumbBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.setting_icon_index);
        bitmapWidth = thumbBitmap.getWidth();
        bitmapHeight = thumbBitmap.getHeight();
        bitmapTop = 0;
        // Stacks the rows from the top: the bar 5dp below the thumb, circle tops (labelBaseY) 22dp
        // below the bar, text tops one circle diameter plus 10dp below those.
        lineY = bitmapHeight + dpToPx(5);
        labelBaseY = lineY + dpToPx(5) + dpToPx(17);
        textY = labelBaseY + circleRadius * 2 + dpToPx(10);
    }

    private float dpToPx(float dp) {
        // Adds 0.5 without rounding, so at density 2 a 12.5dp radius becomes 25.5 px.
        return context == null ? -1 : (context.getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    private void computePoints() {
        points.clear();
        hitRects.clear();
        // Spaces the centers so the first sits one radius inside paddingStart and the last one
        // radius inside paddingEnd. Example at density 2 (radius 25.5, paddings 30.5 and 28.5) and
        // width 1000: w = 890 / 4 = 222.5, centers at 56, 278.5, 501, 723.5 and 946.
        float w = (getMeasuredWidth() - paddingStart - paddingEnd - circleRadius * 2) / (labels.length - 1);
        float startPointX = paddingStart + circleRadius;
        float startPointY = labelBaseY + circleRadius;
        for (int i = 0; i < labels.length; i++) {
            PointF point = new PointF(startPointX + w * i, startPointY);
            points.add(point);
            // The touch area is a square of side 2 * touchRadius around each center; where squares
            // overlap, indexAt returns the lower index.
            RectF rectF = new RectF(point.x - touchRadius, point.y - touchRadius, point.x + touchRadius, point.y + touchRadius);
            hitRects.add(rectF);
        }
    }

    private void drawLabels(Canvas canvas) {
        textPaint.setAntiAlias(true);
        textPaint.setStrokeWidth(4);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40);
        textPaint.setColor(0xffbdbdbd);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        for (int i = 0; i < points.size(); i++) {
            float x = points.get(i).x;
            // Ascent is negative, so subtracting it puts the top of the text at textY; the size of
            // 40 is in pixels, not dp.
            float y = textY - fm.ascent;
            canvas.drawText(labels[i], x, y, textPaint);
        }
    }

    private void drawCircles(Canvas canvas) {
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(4);
        circlePaint.setColor(0xffbdbdbd);

        for (PointF pointF : points) {
            canvas.drawCircle(pointF.x, pointF.y, circleRadius, circlePaint);
        }

        // Each connector stops 5dp short of both outlines and uses the circles' stroke paint.
        float padding = circleRadius + dpToPx(5);
        for (int i = 0; i < labels.length - 1; i++) {
            canvas.drawLine(points.get(i).x + padding, points.get(i).y, points.get(i+1).x - padding, points.get(i+1).y, circlePaint);
        }
    }

    private void drawSelected(Canvas canvas) {
        circlePaint.setAntiAlias(true);
        // circlePaint is shared with drawCircles, so each method sets style, width and color
        // itself before drawing.
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setStrokeWidth(4);
        circlePaint.setColor(0xfff18d00);

        PointF pointF  = points.get(currentIndex);
        canvas.drawCircle(pointF.x, pointF.y, selectedRadius, circlePaint);
    }

    private void drawThumb(Canvas canvas) {
        thumbPaint.setAntiAlias(true);
        thumbPaint.setStyle(Paint.Style.FILL);
        // Centers the thumb horizontally on the selected step, its top edge at the view's top.
        float thumbX = points.get(currentIndex).x - bitmapWidth / 2;
        float thumbY = bitmapTop;
        canvas.drawBitmap(thumbBitmap, thumbX, thumbY, thumbPaint);
    }

    private void drawGradientLine(Canvas canvas) {
        int width = getMeasuredWidth();
        float strokeWidth = dpToPx(5);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        // Built on each draw because it depends on the current width; null positions spread the
        // colors evenly across the bar.
        LinearGradient linearGradient = new LinearGradient(paddingStart, 0, width - paddingEnd, 0, gradientColors, null, Shader.TileMode.CLAMP);
        linePaint.setShader(linearGradient);

        canvas.drawLine(paddingStart, lineY, width - paddingEnd, lineY, linePaint);
    }

    public boolean isSelectionMade() {
        return selectionMade;
    }

    public void setSelectSoundVolumeListener(SoundVolumeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Points come first because every later draw step reads them and the width can change
        // between layouts.
        computePoints();
        drawGradientLine(canvas);
        drawCircles(canvas);
        drawLabels(canvas);
        // Guards the two methods that index points with currentIndex.
        if (currentIndex > -1 && currentIndex < points.size()) {
            drawSelected(canvas);
            drawThumb(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // Only an EXACTLY spec gives a real size: AT_MOST yields just the padding, and UNSPECIFIED
        // leaves 0.
        switch (widthMode) {
            case MeasureSpec.AT_MOST:
                width = getPaddingLeft() + getPaddingRight();
                break;
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.AT_MOST:
                height = getPaddingTop() + getPaddingBottom();
                break;
            case MeasureSpec.EXACTLY:
                height = heightSize;
                break;
        }
        setMeasuredDimension(width, height);
    }

    private int indexAt(float x, float y) {
        for (int i = 0; i < hitRects.size(); i++) {
            if (hitRects.get(i).contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int index = indexAt(event.getX(), event.getY());
                // indexAt returns -1 outside every square, so a press between steps changes
                // nothing.
                if (index > -1 && index < labels.length) {
                    // selectionMade changes only when a listener got the pick, while currentIndex
                    // changes either way.
                    if (listener != null) {
                        listener.onVolumeSelected(index);
                        selectionMade = true;
                    }
                    currentIndex = index;
                    invalidate();
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    public void setCurrentIndex(int currentIndex) {
        // Any value is stored; one out of range hides the marker and thumb on the next draw.
        this.currentIndex = currentIndex;
        invalidate();
    }

    interface SoundVolumeListener {
        void onVolumeSelected(int index);
    }

    private SoundVolumeListener listener;

}
