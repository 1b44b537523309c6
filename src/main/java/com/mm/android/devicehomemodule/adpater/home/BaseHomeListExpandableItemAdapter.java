/*
 * Binds the home list's multi-type rows on top of BaseMultiItemQuickAdapter. The constructor maps
 * each item type's ordinal to a layout. convert switches on the row's type to a binder, and each
 * binder sets text and visibility and attaches click reporters. A row's position is its layout
 * position minus the header rows, and that index goes with every reported tap, so the listener
 * reads the item at that index. Channel rows are left to subclasses. The state update methods
 * redraw the whole list.
 */
package com.mm.android.devicehomemodule.adpater.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper.AdapterItemType;
import com.mm.android.devicehomemodule.helper.DeviceHomeHelper.ClickType;
import com.mm.android.devicehomemodule.p_home.item.ApItem;
import com.mm.android.devicehomemodule.p_home.item.DeviceChannelItem;
import com.mm.android.devicehomemodule.p_home.item.DeviceEntity;
import com.mm.android.devicehomemodule.p_home.item.DevicePlaceholderItem;
import com.mm.android.devicehomemodule.p_home.item.GatewayItem;
import com.mm.android.devicehomemodule.p_home.item.IotItem;
import com.mm.android.devicehomemodule.views.ApSmallItem;
import com.mm.android.devicehomemodule.views.DeviceSmallItem;
import com.mm.android.devicehomemodule.views.EmptySmallItem;
import com.mm.android.devicehomemodule.views.IotSmallItem;
import com.mm.android.devicehomemodule.views.ItemClickListener;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHDoorLockState;
import com.mm.android.unifiedapimodule.UnifiedApi;

import java.util.List;

/**
 * The home list's rows of either display mode: a device's title, its channels, accessories and
 * gateway row, the IoT products and the filler cells. Each card reports its taps with its position
 * in the list (headers not counted) to the item click listener.
 */
public abstract class BaseHomeListExpandableItemAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
    /**
     * Rows wired by report read this field when tapped, so a listener set after binding still gets
     * their taps, and null drops them.
     */
    protected ItemClickListener itemClickListener;

    public BaseHomeListExpandableItemAdapter(List<MultiItemEntity> data) {
        super(data);
        // convert indexes AdapterItemType.values() with the item type, so each item's type must be
        // the ordinal of its enum constant.
        addItemType(AdapterItemType.TYPE_LEVEL_DEVICE_TITLE.ordinal(), R.layout.home_item_device_title);
        addItemType(AdapterItemType.TYPE_LEVEL_AP.ordinal(), R.layout.home_item_ap);
        addItemType(AdapterItemType.TYPE_LEVEL_SMALL_IPC.ordinal(), R.layout.home_item_device_small);
        addItemType(AdapterItemType.TYPE_LEVEL_SMALL_IOT.ordinal(), R.layout.home_item_iot);
        addItemType(AdapterItemType.TYPE_LEVEL_GATEWAY.ordinal(), R.layout.home_item_gateway);
        addItemType(AdapterItemType.TYPE_LEVEL_DEVICE_PLACEHOLDER.ordinal(), R.layout.home_item_empty);
        // Both placeholders and the plain space share one spacer layout and get no binding in
        // convert.
        addItemType(AdapterItemType.TYPE_LEVEL_CHANNEL_PLACEHOLDER.ordinal(), R.layout.home_item_space);
        addItemType(AdapterItemType.TYPE_LEVEL_AP_PLACEHOLDER.ordinal(), R.layout.home_item_space);
        addItemType(AdapterItemType.TYPE_LEVEL_SPACE.ordinal(), R.layout.home_item_space);
        addItemType(AdapterItemType.TYPE_LEVEL_END_TIP.ordinal(), R.layout.home_item_end_tip);
        addItemType(AdapterItemType.TYPE_LEVEL_BLUETOOTH_LOCK.ordinal(), R.layout.home_item_bluetooth_lock);
        addItemType(AdapterItemType.TYPE_LEVEL_BLUTTOOTH_LOCK_SMALL.ordinal(), R.layout.home_item_bluetooth_lock);
    }

    /** A channel of a device with several (its card differs by mode). */
    protected abstract void bindChannel(BaseViewHolder holder, MultiItemEntity item, int position);

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /** The channel's state changed (e.g. its cover): its card is drawn again. */
    public void updateChannelState(String deviceId, String channelId) {
        // Every row is rebound, whatever the ids.
        notifyDataSetChanged();
    }

    public void updateLockState(String deviceId, DHDoorLockState lockState) {
        // Only the cached device is updated; when no device is cached for the id, nothing is
        // redrawn.
        DHDevice device = UnifiedApi.getDeviceCacheManager().getDevice(deviceId);
        if (device != null) {
            device.setLockState(lockState.state);
            notifyDataSetChanged();
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, MultiItemEntity item) {
        // Example: with one header, the row at layout position 5 gets position 4.
        int position = holder.getLayoutPosition() - getHeaderLayoutCount();
        AdapterItemType type = AdapterItemType.values()[item.getItemType()];
        switch (type) {
            case TYPE_LEVEL_DEVICE_TITLE:
                bindTitle(holder, ((DeviceEntity) item), position);
                break;
            case TYPE_LEVEL_CHANNEL:
                bindChannel(holder, item, position);
                break;
            case TYPE_LEVEL_SMALL_IPC:
                ((DeviceSmallItem) holder.itemView).bind(((DeviceChannelItem) item).getChannel(), position, itemClickListener, position % 2);
                break;
            case TYPE_LEVEL_AP:
                ((ApSmallItem) holder.itemView).bind(((ApItem) item).getAp(), position, itemClickListener, position % 3);
                break;
            case TYPE_LEVEL_SMALL_IOT:
                ((IotSmallItem) holder.itemView).bind(position, position % 2, ((IotItem) item).getIot(), itemClickListener);
                break;
            case TYPE_LEVEL_DEVICE_PLACEHOLDER:
                ((EmptySmallItem) holder.itemView).bind(((DevicePlaceholderItem) item).getDevice(), position);
                break;
            case TYPE_LEVEL_GATEWAY:
                bindGateway(holder, (GatewayItem) item, position);
                break;
            case TYPE_LEVEL_BLUETOOTH_LOCK:
            case TYPE_LEVEL_BLUTTOOTH_LOCK_SMALL:
                // Lock rows bind no data here; the whole row reports BLUETOOTH_LOCK.
                report(holder.itemView, position, ClickType.BLUETOOTH_LOCK);
                break;
            default:
                break;
        }
    }

    /** A tap on view tells the listener the click type at position. */
    protected void report(View view, final int position, final ClickType type) {
        // Position and type are captured now, so a row that later moves keeps reporting its old
        // index until it is bound again.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(position, type);
                }
            }
        });
    }

    private void bindTitle(BaseViewHolder holder, DeviceEntity entity, int position) {
        DHDevice device = entity.getDevice();
        holder.setText(R.id.tv_device_name, device.getName());
        ((TextView) holder.getView(R.id.tv_device_name)).setTextColor(holder.itemView.getResources().getColor(device.isOffline() ? R.color.c52 : R.color.c40));
        // The fold toggle shows for a multi-channel device or one with accessories, and its text
        // follows the entity's expanded flag.
        boolean several = DeviceStateChecker.isMultiChannelDevice(device) || !entity.getAps().isEmpty();
        holder.setGone(R.id.tv_unfold, several);
        holder.setText(R.id.tv_unfold, entity.isExpand() ? R.string.home_list_unfold : R.string.home_list_fold);
        // Play all shows only for a multi-channel device that is online.
        holder.setGone(R.id.tv_play_all, DeviceStateChecker.isMultiChannelDevice(device) && !device.isOffline());
        // Each control of the title reports its own click type with the same position.
        report(holder.getView(R.id.tv_device_name), position, ClickType.MID_DETAIL);
        report(holder.getView(R.id.tv_unfold), position, ClickType.CHILD_UNFOLD);
        report(holder.getView(R.id.tv_play_all), position, ClickType.PLAY_ALL);
        report(holder.getView(R.id.iv_device_setting), position, ClickType.DEV_SETTINGS);
        report(holder.getView(R.id.iv_device_more), position, ClickType.MORE_OPTIONS);
    }

    private void bindGateway(BaseViewHolder holder, GatewayItem item, int position) {
        DHDevice device = item.getDevice();
        holder.setText(R.id.tv_gateway_name, device.getName());
        // A null status shows as empty text.
        holder.setText(R.id.tv_scene_mode, item.getStatusInfo() == null ? "" : item.getStatusInfo());
        ImageView signal = holder.getView(R.id.iv_gateway_signal);
        // SIM access is matched against the enum name ignoring case; a missing signal object
        // passes a null intensity.
        boolean hasSim = DHDevice.NetworkAccessType.SIMCard.name().equalsIgnoreCase(device.getNetworkAccessType());
        DeviceMainPageHelper.setGatewaySignalIcon(signal, hasSim,
                device.getNetworkSignal() == null ? null : device.getNetworkSignal().getIntensity(), device.getStatus());
        TextView cancelAlarm = holder.getView(R.id.tv_cancel_alarm);
        // Cancel alarm shows only for an online device with the Siren ability.
        cancelAlarm.setVisibility(device.hasAbility("Siren") && !device.isOffline() ? View.VISIBLE : View.GONE);
        // The gateway name opens settings, as the title's setting icon does.
        report(holder.getView(R.id.tv_gateway_name), position, ClickType.DEV_SETTINGS);
        report(signal, position, ClickType.SIGNAL);
        report(cancelAlarm, position, ClickType.CANCEL_ALARM);
    }
}
