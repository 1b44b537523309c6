package com.mm.android.devicehomemodule.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.lorreno.pulltorefreshlistview.PullToRefreshBase;

/**
 * The home page's pullable device list. While the page's sticky header can still scroll toward the
 * top (or the bottom), a pull moves the header instead of refreshing (or loading more).
 */
public class PullToRefreshRecyclerView2 extends PullToRefreshBase<RecyclerView> {
    private boolean canScrollTop;
    private boolean canScrollBottom;

    public PullToRefreshRecyclerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return new RecyclerView(context);
    }

    public void setCanScrollTop(boolean canScrollTop) {
        this.canScrollTop = canScrollTop;
    }

    public void setCanScrollBottom(boolean canScrollBottom) {
        this.canScrollBottom = canScrollBottom;
    }

    @Override
    protected boolean canPullFromStart() {
        return !canScrollTop;
    }

    @Override
    protected boolean canPullFromEnd() {
        return !canScrollBottom;
    }
}
