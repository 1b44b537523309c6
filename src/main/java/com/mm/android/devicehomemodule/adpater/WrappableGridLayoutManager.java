/*
 * A grid layout manager that sizes a RecyclerView to its content. onMeasure binds and measures
 * every adapter item through measureChild and groups items into lines of spanCount. It sums line
 * extents along the orientation and keeps the largest line extent across it. measureChild writes
 * each child's size, margins and decoration insets included, into the shared childSize array,
 * which onMeasure reads right after each call. The content size is then reconciled with the
 * parent's measure spec modes.
 */
package com.mm.android.devicehomemodule.adpater;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class WrappableGridLayoutManager extends GridLayoutManager {
    /**
     * Scratch output of measureChild: index 0 holds the width and index 1 the height, overwritten
     * for each item.
     */
    private int[] childSize = new int[2]; //wrap_content时用来保存子view测量后的大小

    /**
     * Passes a null context and a span count of 1 to GridLayoutManager.
     */
    protected WrappableGridLayoutManager() {
        super(null, 1);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);

        int width = View.MeasureSpec.getSize(widthSpec); //父控件的宽或高
        int height = View.MeasureSpec.getSize(heightSpec); //父控件的宽或高

        int lineWidth = 0, lineHeight = 0;
        int parentWidth = 0, parentHeight = 0;
        // Example, vertical with span 2 and three 100x50 items: item 0 opens a 100x50 line, and
        // item 1 extends it to 200x50. Item 2 folds that line into the totals (200x50) and opens a
        // new line, which the last-item step adds, giving 200x100.
        for(int i=0; i<getItemCount(); i++){
            //1.测量子控件
            measureChild(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i,
                    View.MeasureSpec.UNSPECIFIED), childSize);
            //2.计算自控件宽高
            if((i%getSpanCount()==0)){ //计算每一行的最大宽高
                if(getOrientation() == VERTICAL){
                    parentWidth = Math.max(parentWidth, lineWidth);
                    parentHeight += lineHeight;
                } else {
                    parentWidth += lineWidth;
                    parentHeight = Math.max(parentHeight, lineHeight);
                }
                //换行
                lineWidth = childSize[0];
                lineHeight = childSize[1];
            } else { //同一行
                if(getOrientation()==VERTICAL){
                    lineWidth += childSize[0];
                    lineHeight = Math.max(lineHeight, childSize[1]);
                } else {
                    lineWidth = Math.max(lineWidth, childSize[0]);
                    lineHeight += childSize[1];
                }
            }
            // The final line never sees a following line start, so it is folded in here.
            if(i==getItemCount()-1){
                if(getOrientation()==VERTICAL){
                    parentWidth = Math.max(parentWidth, lineWidth);
                    parentHeight += lineHeight;
                } else {
                    parentWidth += lineWidth;
                    parentHeight = Math.max(parentHeight, lineHeight);
                }
            }

        }
        // AT_MOST caps the content size at the parent's limit, EXACTLY keeps the parent's size,
        // and UNSPECIFIED takes the content size as is; an empty adapter leaves the content size
        // at 0.
        switch(widthMode){
            case View.MeasureSpec.AT_MOST :
                width = Math.min(width, parentWidth);
                break;
            case View.MeasureSpec.EXACTLY :
                break;
            case View.MeasureSpec.UNSPECIFIED :
                width = parentWidth;
                break;
        }

        switch(heightMode){
            case View.MeasureSpec.AT_MOST :
                height = Math.min(height, parentHeight);
                break;
            case View.MeasureSpec.EXACTLY :
                break;
            case View.MeasureSpec.UNSPECIFIED :
                height = parentHeight;
                break;
        }

        //保存测量之后的宽高
        setMeasuredDimension(width, height);
    }
    /**
     * The view is taken from the recycler, which may bind it, and is handed back after measuring
     * so the normal layout pass can reuse it.
     */
    private void measureChild(RecyclerView.Recycler recycler, int index, int widthSpec, int heightSpec, int[] size){
        View view = recycler.getViewForPosition(index);
        if(view != null){
            //测量子view 排除自身padding
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingStart() + getPaddingEnd(), lp.width);
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop()+getPaddingBottom(),lp.height);
            view.measure(childWidthSpec, childHeightSpec);
            //计算子view占用的宽高
            size[0] = view.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            size[1] = view.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;
            //加上ItemDecoration的偏移
            Rect insets = new Rect();
            calculateItemDecorationsForChild(view, insets);
            size[0] = size[0] + insets.left;
            size[0] = size[0] + insets.right;
            size[1] = size[1] + insets.top;
            size[1] = size[1] + insets.bottom;
            //回收清除
            recycler.recycleView(view);
        }
    }

}
