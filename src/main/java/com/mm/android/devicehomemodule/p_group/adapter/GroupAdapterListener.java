package com.mm.android.devicehomemodule.p_group.adapter;

import android.view.View;

/**
 * Taps on the group name suggestions.
 */
public interface GroupAdapterListener {
    interface OnChildClickListener {
        void onChildClick(View view, int position);
    }
}
