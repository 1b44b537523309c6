/*
 * A recycler list that passes a tab selection by key to its adapter; with no adapter, or one that
 * is not a RightTabAdapter, selectTab does nothing.
 */
package com.mm.android.deviceaddmodule.views;

import android.content.Context;
import android.util.AttributeSet;

import com.mm.android.deviceaddmodule.adapter.RightTabAdapter;
import com.mm.android.mobilecommon.widget.roll.LcRecyclerView;

/**
 * The column of type tabs on the device-type page.
 */
public class TabRecyclerView extends LcRecyclerView {

    public TabRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void selectTab(String key) {
        if (getAdapter() instanceof RightTabAdapter) {
            ((RightTabAdapter) getAdapter()).setSelected(key);
        }
    }
}
