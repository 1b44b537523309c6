package com.mm.android.mobilecommon.base.adapter;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.mm.android.mobilecommon.R;
import com.mm.android.mobilecommon.common.ViewHolder;

import java.util.List;

/**
 * A list adapter whose rows may be swiped: a leftward fling on a row that isCustomItem opens its
 * delete button (the view swipe_delete inside getSwipeViewId), a rightward one closes it, and a tap
 * on the button reports the row to the listener. While a row is open the list is in edit mode.
 */
public abstract class BaseSwipeAdapter<T> extends CommonAdapter<T> {
    public interface OnItemClickListener {
        /** actionType 0: delete; key: unused (0). */
        void onItemAction(int actionType, int key, int position);
    }

    protected List<T> dataList;
    private final OnItemClickListener listener;
    private int openPosition = -1;

    public BaseSwipeAdapter(int layoutId, List<T> data, Context context, OnItemClickListener listener) {
        super(layoutId, data, context);
        this.dataList = data;
        this.listener = listener;
    }

    public abstract int getSwipeViewId(int position);

    public abstract boolean isCustomItem(int position);

    public List<T> getData() {
        return dataList;
    }

    public void setData(List<T> list) {
        dataList = list;
        data = list;
        openPosition = -1;
    }

    public boolean isEditMode() {
        return openPosition != -1;
    }

    /** Opens (or with -1 closes) the delete button of a row. */
    public void setOpenPosition(int position) {
        openPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        View swipe = row.findViewById(getSwipeViewId(position));
        View delete = swipe.findViewById(R.id.swipe_delete);
        delete.setVisibility(position == openPosition ? View.VISIBLE : View.GONE);
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOpenPosition(-1);
                listener.onItemAction(0, 0, position);
            }
        });
        final boolean swipeable = isCustomItem(position);
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent down, MotionEvent up, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                setOpenPosition(velocityX < 0 && swipeable ? position : -1);
                return true;
            }
        });
        swipe.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event) && event.getAction() != MotionEvent.ACTION_DOWN;
            }
        });
        return row;
    }
}
