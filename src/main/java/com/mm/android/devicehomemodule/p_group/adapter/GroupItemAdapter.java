package com.mm.android.devicehomemodule.p_group.adapter;

import android.view.View;

/**
 * A group row's events, as the group list pages take them.
 */
public class GroupItemAdapter {
    public interface ItemEventListener {
        void onItemClick(View view, int position);
    }
}
