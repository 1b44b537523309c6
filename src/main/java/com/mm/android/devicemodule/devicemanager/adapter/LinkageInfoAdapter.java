/*
 * Shows configured linkages as swipeable rows. Each row is named after the device and channel it
 * points to, looked up through AppServices' device provider. One flag turns swiping on or off for
 * all rows at once. While it is off, each row's content is disabled, has no click listener and
 * hides its sub view. SwipeAdapter calls convert for each row and uses getSwipeLayoutResourceId to
 * find the swipe container.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mm.android.services.AppServices;
import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.utils.DeviceCapabilityUtils;
import com.mm.android.mobilecommon.base.adapter.SwipeAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.LinkageInfo;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

import java.util.List;

public class LinkageInfoAdapter extends SwipeAdapter<LinkageInfo> {

    /**
     * Defaults to false, so rows stay locked until setSwipeEnabled(true) is called. The setter
     * does not notify, so rows already bound keep their state until they are bound again.
     */
    private boolean swipeEnabled;

    public LinkageInfoAdapter(int layoutId, List<LinkageInfo> items, Context context, SwipeAdapter.SwipeListener listener) {
        super(layoutId, items, context, listener);
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public boolean isSwipeEnabled(int position) {
        return swipeEnabled;
    }

    @Override
    public void convert(ViewHolder holder, LinkageInfo linkageInfo, int position, ViewGroup parent) {
        // The divider is hidden on the first row only.
        if (position == 0) {
            holder.findView(R.id.cam_line).setVisibility(View.GONE);
        } else {
            holder.findView(R.id.cam_line).setVisibility(View.VISIBLE);
        }

        if (!swipeEnabled) {
            holder.findView(R.id.content_layout).setEnabled(false);
            holder.findView(R.id.content_layout).setOnClickListener(null);
            holder.findView(R.id.ap_linkage_device_sub).setVisibility(View.GONE);
        }

        TextView tv_linkage_channel_name = (TextView) holder.findView(R.id.ap_linkage_device_name);
        // Both lookups use the linkage's device id. The channel name is used only when the device
        // counts as multi-channel.
        DHChannel channelInfo = AppServices.getDeviceProvider().getChannel(linkageInfo.getLinkDeviceId(), linkageInfo.getLinkChannelId());
        DHDevice deviceInfo = AppServices.getDeviceProvider().getDevice(linkageInfo.getLinkDeviceId());
        String name = deviceInfo.getName();
        // A multi-channel device shows its channel name, prefixed with "deviceName-" when
        // DeviceCapabilityUtils.isShowDeviceName() is true, for example "Door-Ch1". A
        // single-channel device shows only the device name.
        tv_linkage_channel_name.setText(DeviceStateChecker.isMultiChannelDevice(deviceInfo) ? (DeviceCapabilityUtils.isShowDeviceName() ? (deviceInfo.getName() + "-" + channelInfo.getChannelName()) : channelInfo.getChannelName()) : name);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }
}
