package com.mm.android.olddevicemodule.share.views.motionareaview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorreno.videoview.LCVideoView;

/**
 * The motion detection grid laid over a channel's video: rows x cols cells, each detected (1,
 * shaded) or not (0). In mode 0 the grid is edited: the cell a touch starts on flips and the cells
 * the finger then moves over take its new value, while the scrollers around stand still. In any
 * other mode touches go to the video underneath.
 */
public class MotionAreaView extends View {
    private final Paint cellPaint = new Paint();
    private final Paint linePaint = new Paint();
    private byte[][] areas = new byte[0][0];
    private int mode;
    private byte stroke;
    private CustomScrollView vScrollView;
    private CustomHScrollView hScrollView;
    private LCVideoView playView;

    public MotionAreaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cellPaint.setColor(0x80FF5722);
        linePaint.setColor(0x66FFFFFF);
    }

    public void bindScrollViews(CustomScrollView vScrollView, CustomHScrollView hScrollView) {
        this.vScrollView = vScrollView;
        this.hScrollView = hScrollView;
        setMode(mode);
    }

    public void setPlayView(LCVideoView playView) {
        this.playView = playView;
    }

    public void setMode(int mode) {
        this.mode = mode;
        if (vScrollView != null) {
            vScrollView.setLocked(mode == 0);
            hScrollView.setLocked(mode == 0);
        }
    }

    /** An empty grid of rows x cols. */
    public void setGridSize(int rows, int cols) {
        areas = new byte[rows][cols];
        invalidate();
    }

    /** Copies the cells into the grid as far as it reaches. */
    public void setAreas(byte[][] cells) {
        for (int row = 0; row < areas.length && row < cells.length; row++) {
            System.arraycopy(cells[row], 0, areas[row], 0, Math.min(areas[row].length, cells[row].length));
        }
        invalidate();
    }

    /** Shows these cells, in a grid of their size. */
    public void resetAreas(byte[][] cells) {
        setGridSize(cells.length, cells.length == 0 ? 0 : cells[0].length);
        setAreas(cells);
    }

    public void clearAreas() {
        for (byte[] row : areas) {
            java.util.Arrays.fill(row, (byte) 0);
        }
        invalidate();
    }

    public byte[][] getAreas() {
        byte[][] copy = new byte[areas.length][];
        for (int row = 0; row < areas.length; row++) {
            copy[row] = areas[row].clone();
        }
        return copy;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (areas.length == 0 || areas[0].length == 0) {
            return;
        }
        float cellWidth = (float) getWidth() / areas[0].length;
        float cellHeight = (float) getHeight() / areas.length;
        for (int row = 0; row < areas.length; row++) {
            for (int col = 0; col < areas[row].length; col++) {
                if (areas[row][col] != 0) {
                    canvas.drawRect(col * cellWidth, row * cellHeight, (col + 1) * cellWidth, (row + 1) * cellHeight, cellPaint);
                }
            }
            canvas.drawLine(0, row * cellHeight, getWidth(), row * cellHeight, linePaint);
        }
        for (int col = 0; col < areas[0].length; col++) {
            canvas.drawLine(col * cellWidth, 0, col * cellWidth, getHeight(), linePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode != 0) {
            return playView != null && playView.dispatchTouchEvent(event);
        }
        if (areas.length == 0 || areas[0].length == 0 || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        int row = Math.max(0, Math.min(areas.length - 1, (int) (event.getY() * areas.length / getHeight())));
        int col = Math.max(0, Math.min(areas[0].length - 1, (int) (event.getX() * areas[0].length / getWidth())));
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            stroke = (byte) (areas[row][col] == 0 ? 1 : 0);
        }
        if (areas[row][col] != stroke) {
            areas[row][col] = stroke;
            invalidate();
        }
        return true;
    }
}
