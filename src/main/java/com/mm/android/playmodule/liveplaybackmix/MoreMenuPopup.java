/*
 * Builds a vertical popup menu of two text rows in code. A tap closes the popup and posts a
 * ShareEvent with the row's function type, "share_live" or "share_device", on the default
 * EventBus. setSharedMode hides or shows the device row.
 */
package com.mm.android.playmodule.liveplaybackmix;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mm.android.mobilecommon.eventbus.event.ShareEvent;
import com.mm.android.playmodule.R;

import org.greenrobot.eventbus.EventBus;

/**
 * The live view's share menu: share the live picture, or (for the device's owner) the device.
 * A pick is posted as a ShareEvent.
 */
public class MoreMenuPopup extends PopupWindow {
    private final TextView shareDevice;
    private boolean sharedMode;

    public MoreMenuPopup(Activity activity) {
        // Focusable popup (last argument true) sized to its content, a new LinearLayout that the
        // rows below are added to.
        super(new LinearLayout(activity), ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        LinearLayout menu = (LinearLayout) getContentView();
        menu.setOrientation(LinearLayout.VERTICAL);
        menu.setBackgroundResource(R.color.play_module_menu_bg);
        item(menu, R.string.play_module_share_live, "share_live");
        shareDevice = item(menu, R.string.play_module_share_device, "share_device");
    }

    /**
     * Adds one clickable row and returns it, so the constructor can keep the device row for
     * setSharedMode.
     */
    private TextView item(LinearLayout menu, int text, final String funcType) {
        TextView item = new TextView(menu.getContext());
        item.setText(text);
        // Padding is in raw pixels, not scaled by screen density.
        item.setPadding(32, 24, 32, 24);
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup closes before the event is posted, whatever its subscribers then do.
                dismiss();
                EventBus.getDefault().post(new ShareEvent(funcType));
            }
        });
        menu.addView(item);
        return item;
    }

    /** A channel shared to this account can't be shared on. */
    public void setSharedMode(boolean sharedMode) {
        this.sharedMode = sharedMode;
        // GONE takes the row out of the layout, so the menu shrinks to the live-share row alone.
        shareDevice.setVisibility(sharedMode ? View.GONE : View.VISIBLE);
    }

    public boolean isSharedMode() {
        return sharedMode;
    }
}
