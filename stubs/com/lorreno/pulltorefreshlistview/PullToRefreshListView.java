package com.lorreno.pulltorefreshlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Part of the pull-to-refresh stand-in: a pullable ListView.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // As in the library, the list's first row is its loading header (empty here), so the
        // rows of the adapter are clicked at positions from 1.
        ListView list = new ListView(context);
        list.addHeaderView(new android.view.View(context), null, false);
        return list;
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    private boolean scrollEmptyView = true;

    /** Whether an empty list may still be pulled. */
    public void setScrollEmptyView(boolean scroll) {
        scrollEmptyView = scroll;
    }

    @Override
    protected boolean canPull() {
        return scrollEmptyView || getRefreshableView().getCount() > 0;
    }
}
