/*
 * Feeds a ListView on the device home page from DataInfo items, each either a DHDevice or a
 * DHChannel. getView draws the name plus the Wi-Fi, battery and lock icons that
 * DeviceMainPageHelper allows. It also builds a horizontal RecyclerView of child cards: the
 * device's channels, or the single channel in channel mode, through ChannelChildAdapter, or the
 * accessories through ApChildAdapter when the device has no channels. Every click, whether on an
 * icon, the more button or a card, goes to one OnDeviceClickListener with the row position, a
 * child index and a ClickType. setData copies the list without notifying; rows are redrawn by
 * notifyDataSetChanged or refreshChannel.
 */
package com.mm.android.devicemodule.devicemainpage.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ClickType;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper.ListMode;
import com.mm.android.mobilecommon.base.adapter.BaseRecyclerAdapter;
import com.mm.android.mobilecommon.entity.DataInfo;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows of the device home list: a device (device mode) or one channel (channel mode), with its
 * state icons and a row of channel or accessory cards.
 */
public class DeviceAdapter extends BaseAdapter {
    public interface OnDeviceClickListener {
        void onDeviceClick(int position, int childIndex, ClickType clickType);

        void onChannelAction(String deviceId, String channelId, boolean connectStatus, ClickType type);
    }

    public interface OnItemClickListener {
        void onItemClick(int groupPosition, int position, ClickType clickType);
    }

    private final Context context;
    private final List<DataInfo> data = new ArrayList<>();
    /**
     * Must be set before the first click: the click handlers below call it without a null check.
     */
    private OnDeviceClickListener listener;

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    public void setOnDeviceClickListener(OnDeviceClickListener listener) {
        this.listener = listener;
    }

    /**
     * Copies the items into the adapter's own list; null leaves the list empty.
     */
    public void setData(List<DataInfo> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
    }

    public void clearData() {
        data.clear();
    }

    public DataInfo getDataInfo(int position) {
        return data.get(position);
    }

    /** Channel mode lists channels as rows; device mode lists devices. */
    public ListMode getListMode() {
        // The mode follows the data. One DHChannel anywhere makes the whole list channel mode, and
        // an empty list counts as device mode. getView runs this scan again for every row.
        for (DataInfo item : data) {
            if (item instanceof DHChannel) {
                return ListMode.CHANNEL;
            }
        }
        return ListMode.DEVICE;
    }

    /** Redraws the rows after a channel's data changed in the cache. */
    public void refreshChannel(String deviceId, String channelId) {
        // Redraws all rows; the ids are not used to narrow the refresh.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every view below has to be reset or rebound on
        // each call.
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.dev_list_item, parent, false);
        DataInfo item = data.get(position);
        final DHChannel channel = item instanceof DHChannel ? (DHChannel) item : null;
        // A channel row takes its device from the channel; any other item is cast straight to
        // DHDevice.
        final DHDevice device = channel != null ? channel.getDhDevice() : (DHDevice) item;
        // The mode decides below whether the Wi-Fi and battery icons are allowed. A channel row
        // whose device has more than one channel is named "device-channel", for example
        // "Home-Door"; every other row shows the device name.
        ListMode mode = getListMode();
        ((TextView) view.findViewById(R.id.device_name_txt)).setText(channel != null && device.getChannels().size() > 1
                ? device.getName() + "-" + channel.getChannelName() : device.getName());

        ImageView wifi = view.findViewById(R.id.wifi_img);
        // Each icon is hidden first so a recycled row does not keep an icon from an earlier item;
        // only a supported icon is passed to the helper to draw.
        wifi.setVisibility(View.GONE);
        if (DeviceMainPageHelper.supportsWifiInList(device, channel, mode)) {
            DeviceMainPageHelper.setWifiSignalIcon(wifi, device.getWifiLinkEnable(), device.getWifiIntensity(), device.getStatus(), 0);
        }
        ImageView power = view.findViewById(R.id.power_img);
        power.setVisibility(View.GONE);
        if (DeviceMainPageHelper.supportsElectricInList(device, channel, mode)) {
            DeviceMainPageHelper.setElectricIcon(power, device.getElectricType(), device.getElectricInfo().getMinElectric(), device.getStatus(), 0);
        }
        ImageView lock = view.findViewById(R.id.lock_img);
        lock.setVisibility(View.GONE);
        if (DeviceMainPageHelper.supportsDlocs(device)) {
            DeviceMainPageHelper.setDoorLockIcon(lock, device.getStatus(), device.getLockState());
        }
        // All four row-level targets report child index 0 because they belong to the row itself,
        // not to a card.
        click(wifi, position, 0, ClickType.WIFI_STATE);
        click(power, position, 0, ClickType.POWER_STATE);
        click(lock, position, 0, ClickType.LOCK_STATE);
        click(view.findViewById(R.id.more_img), position, 0, ClickType.MORE_OPTIONS);

        RecyclerView children = view.findViewById(R.id.child_list);
        // A new layout manager and child adapter are built on every bind, so the card list carries
        // no state from an item this row showed before.
        children.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // Passes ChannelChildAdapter's own item events on to the row listener with the same group
        // and child positions.
        OnItemClickListener help = new OnItemClickListener() {
            @Override
            public void onItemClick(int groupPosition, int childPosition, ClickType clickType) {
                listener.onDeviceClick(groupPosition, childPosition, clickType);
            }
        };
        // Cards are channels when the row is a channel or the device has any channels; only a
        // device with no channels shows its accessories.
        if (channel != null || !device.getChannels().isEmpty()) {
            final List<DHChannel> channels = channel != null ? Collections.singletonList(channel) : device.getChannels();
            ChannelChildAdapter adapter = new ChannelChildAdapter(children, position, null, help);
            adapter.setData(channels);
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ViewGroup parent, View itemView, int index) {
                    // A card tap reports the channel's getChannelIdInterValue() as the child index
                    // rather than the card index; a single card for a channel whose value is 3
                    // reports 3, not 0.
                    listener.onDeviceClick(position, channels.get(index).getChannelIdInterValue(), ClickType.PREVIEW);
                }
            });
            children.setAdapter(adapter);
        } else {
            ApChildAdapter adapter = new ApChildAdapter(children);
            adapter.setData(device.getAps());
            adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(ViewGroup parent, View itemView, int index) {
                    // Accessory taps report the card index itself.
                    listener.onDeviceClick(position, index, ClickType.AP_SETTINGS);
                }
            });
            children.setAdapter(adapter);
        }
        return view;
    }

    private void click(View view, final int position, final int childIndex, final ClickType clickType) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeviceClick(position, childIndex, clickType);
            }
        });
    }
}
