/*
 * Shows a placeholder tip in the home grid for a device with nothing to list, choosing the text
 * from what the device supports and which of its lists are empty. bind stores the device and
 * copies its channel and access-point lists, then calls updateTip, which reads those copied
 * fields. A null device leaves the view as it was.
 */
package com.mm.android.devicehomemodule.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper;
import com.mm.android.devicehomemodule.R;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

import java.util.List;

public class EmptySmallItem extends LinearLayout {

    TextView emptyTip;
    protected int position = 0;
    protected int childIndex = 0;
    private View apContainer;
    private DHDevice device;
    private List<DHChannel> channels;
    private List<DHAp> aps;

    public EmptySmallItem(Context context) {
        super(context);
        init(context);
    }

    public EmptySmallItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EmptySmallItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_empty_small_item, this);
        findViews();
    }

    private void findViews() {
        apContainer = findViewById(R.id.ap_container);
        emptyTip = (TextView) findViewById(R.id.empty_tip);
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setChildIndex(int index) {
        this.childIndex = index;
    }

    public void bind(DHDevice device, final int position) {
        bindDevice(device);
        setPosition(position);
    }

    /**
     * The first matching case wins. A device that supports both channels and APs, with both lists
     * empty, gets the combined tip. One with channels but no APs falls through to the no-AP tip.
     * If no case matches, the no-camera tip stays. A list must be non-null whenever its isEmpty
     * check is reached.
     */
    private void updateTip(DHDevice device) {

        int tipResId = R.string.device_list_no_camera_tip;
        if (DeviceDataModuleHelper.supportsChannelsAndAps(device) && channels.isEmpty() && aps.isEmpty()) {
            tipResId = R.string.home_list_no_channels_and_aps;
        } else if (DeviceStateChecker.supportsChannels(device) && channels.isEmpty()) {
            tipResId = R.string.device_list_no_camera_tip;
        } else if ((DeviceDataModuleHelper.supportsChannelsAndAps(device) || DeviceDataModuleHelper.supportsAps(device)) && aps.isEmpty()) {
            tipResId = R.string.device_manager_no_ap;
        }
        emptyTip.setText(tipResId);

        // Offline devices get colour c42; all others get c40.
        emptyTip.setTextColor(device.isOffline() ? getResources().getColor(R.color.c42) : getResources().getColor(R.color.c40));

        emptyTip.setVisibility(VISIBLE);
    }

    /**
     * The lists are stored before updateTip runs because updateTip reads these fields rather than
     * the device passed in.
     */
    private void bindDevice(DHDevice device) {
        if (device != null) {
            this.device = device;
            this.channels = device.getChannels();
            this.aps = device.getAps();
            updateTip(device);
        }
    }
}
