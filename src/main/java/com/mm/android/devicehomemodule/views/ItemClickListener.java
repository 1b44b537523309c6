package com.mm.android.devicehomemodule.views;

import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;

/** A tap on a home list item (by its adapter position) or on one of its parts. */
public interface ItemClickListener {
    void onItemClick(int position, DeviceHomeHelper.ClickType result);
}
