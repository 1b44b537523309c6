package com.mm.android.mobilecommon.widget.roll;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of an LcRecyclerView: it shows one data item, is told when the list starts and stops
 * scrolling (to pause and resume what it animates), and reports taps to its listener.
 */
public abstract class RollItem<DATA> extends RecyclerView.ViewHolder {
    public interface ItemClickListener {
        void onItemClick(RollItem item);
    }

    private DATA data;
    private int itemIndex;

    public RollItem(View itemView) {
        super(itemView);
    }

    /** Shows the item at index; a tap on the row reaches listener. */
    public void bind(DATA data, int index, final ItemClickListener listener) {
        this.data = data;
        this.itemIndex = index;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(RollItem.this);
                }
            }
        });
        show(data);
    }

    protected abstract void show(DATA data);

    public DATA getData() {
        return data;
    }

    public int getItemIndex() {
        return itemIndex;
    }

    /** The list started scrolling. */
    public void pauseStartScroll() {
    }

    /** The list stopped scrolling. */
    public void resumeAfterScroll() {
    }

    /** The list's state after a scroll: idle or not, this row's index, the event. */
    public void onStateChanged(boolean idle, int index, int event) {
    }
}
