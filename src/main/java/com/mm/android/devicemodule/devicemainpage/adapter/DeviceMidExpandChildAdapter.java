/*
 * Fills the device detail page's expandable list. Each group header shows a count title, an expand
 * arrow and add, edit, clear and done controls; each child row shows a channel or AP with its
 * status text and its alarm, door, power and signal icons. Edit mode is stored on each
 * DeviceDetailInfo: the header's edit and done buttons set or clear the flag on every child of the
 * group and call notifyDataSetChanged, so the rows rebind with or without a delete icon, and
 * collapseAll clears the flag everywhere. Every action except edit and done goes to the single
 * ChildClickListener, tagged with a ChildClickType.
 */
package com.mm.android.devicemodule.devicemainpage.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.devicemainpage.helper.DeviceMainPageHelper;
import com.mm.android.devicemodule.devicemainpage.p_detail.model.DeviceDetailInfo;
import com.mm.android.devicemodule.devicemainpage.p_detail.model.DeviceChildGroup;
import com.mm.android.mobilecommon.base.adapter.BaseExpandableAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.services.AppServices;

import java.util.List;

/**
 * Expandable list of one device's channels or APs: groups are DeviceChildGroup and children are
 * DeviceDetailInfo. Group and child binding dereference device without a null check, so setDevice
 * must be called before the list is bound.
 */
public class DeviceMidExpandChildAdapter extends BaseExpandableAdapter<DeviceChildGroup, DeviceDetailInfo> {

    private DHDevice device;

    public DeviceMidExpandChildAdapter(Context context) {
        super(context, R.layout.child_title_item, R.layout.dev_mid_child_item);
    }

    @Override
    protected List getChildren(int indexGroup) {
        return groups.get(indexGroup).getChildren();
    }

    /**
     * Each forwarding click handler checks this for null, so with no listener set those taps do
     * nothing.
     */
    private ChildClickListener childClickListener;

    /**
     * Collapses no group. It turns edit mode off for every child of every group, skipping null or
     * empty lists, then rebinds, so the rows drop their delete icons and the headers show their
     * action bar again.
     */
    public void collapseAll() {
        for (int i = 0; i < getGroupCount(); i++) {
            List childs = getChildren(i);
            if (childs != null && childs.size() > 0) {
                for (int j = 0; j < childs.size(); j++) {
                    ((DeviceDetailInfo) childs.get(j)).setEditMode(false);
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setChildClickListener(ChildClickListener childClickListener) {
        this.childClickListener = childClickListener;
    }

    @Override
    protected void bindChildView(final ViewHolder holder, final DeviceDetailInfo info, final int indexGroup, final int indexItem, boolean isLastChild, ViewGroup parent) {
        View contentView = holder.getView();
        LinearLayout content = (LinearLayout) holder.findView(R.id.child_state_container);
        TextView name = (TextView) holder.findView(R.id.child_name);
        ImageView img = (ImageView) holder.findView(R.id.child_img);
        TextView offline_txt = (TextView) holder.findView(R.id.child_offline_txt);
        TextView state = (TextView) holder.findView(R.id.child_state);
        ImageView alarm_img = (ImageView) holder.findView(R.id.alarm_img);
        ImageView wifi_img = (ImageView) holder.findView(R.id.wifi_img);
        ImageView door_img = (ImageView) holder.findView(R.id.door_img);
        ImageView power_img = (ImageView) holder.findView(R.id.power_img);
        ImageView detail_img = (ImageView) holder.findView(R.id.child_detail_img);
        ImageView delete_img = (ImageView) holder.findView(R.id.child_delete_img);
        // Edit mode swaps the state container and detail arrow for the delete icon. A child marked
        // invisible hides its whole row view.
        content.setVisibility(info.isEditMode() ? View.GONE : View.VISIBLE);
        delete_img.setVisibility(info.isEditMode() ? View.VISIBLE : View.GONE);
        detail_img.setVisibility(info.isEditMode() ? View.GONE : View.VISIBLE);
        contentView.setVisibility(info.isVisible() ? View.VISIBLE : View.GONE);
        name.setText(info.getName());
        // Row and delete taps report indexItem, the child's index within its own group, not a
        // position in a flat list.
        contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (childClickListener != null) {
                    childClickListener.onChildClick(indexItem, info, info.getChildType(), ChildClickType.ITEM_CLICK);
                }
            }
        });
        delete_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (childClickListener != null) {
                    childClickListener.onChildClick(indexItem, info, info.getChildType(), ChildClickType.DELETE);
                }
            }
        });
        // Holds a string resource id chosen in one of the two branches below; it sets both the
        // state text and the text colour.
        int stateValue;
        // Channels take their status and icons from the child itself. APs take them from
        // info.getApInfo(), which must be non-null in the other branch.
        if (info.getChildType() == DeviceMainPageHelper.ChildType.CHANNEL) {
            img.setImageResource(R.drawable.nvr_icon_camera);
            door_img.setVisibility(View.GONE);
            // Channels only ever get online or offline text, so channel state text never takes the
            // disarmed colour.
            if ("offline".equalsIgnoreCase(info.getStatus())) {
                stateValue = R.string.mobile_common_offline;
            } else {
                stateValue = R.string.mobile_common_online;
            }
            DHDevice d = AppServices.getDeviceCacheManager().getDevice(info.getDeviceId());
            // unknown or PaaS devices always show the alarm button
            boolean isPaaSOrUnknown = true;
            // The alarm button shows for shared channels. It also shows when the device is missing
            // from the cache or uses PaaS access; a cached device with any other access type hides
            // it unless the channel is shared.
            if (d != null && !DHDevice.AccessType.PaaS.name().equalsIgnoreCase(d.getAccessType())) {
                isPaaSOrUnknown = false;
            }
            alarm_img.setVisibility(info.isShared() || isPaaSOrUnknown ? View.VISIBLE : View.GONE);
            // The button is enabled only for an owned channel that is online, so a shared channel
            // shows the button but it cannot be tapped.
            alarm_img.setEnabled(!info.isShared() && !"offline".equalsIgnoreCase(info.getStatus()));
            // An offline channel gets the disabled artwork. An online channel gets the highlighted
            // icon when its remind status is "on" in any letter case, and the normal icon
            // otherwise.
            if ("offline".equalsIgnoreCase(info.getStatus())) {
                alarm_img.setImageResource(R.drawable.middlepage_btn_alarmmassge_d);
            } else {
                alarm_img.setImageResource(DHChannel.RemindStatus.on.name().equalsIgnoreCase(info.getRemindStatus()) ? R.drawable.middlepage_btn_alarmmassge_h : R.drawable.middlepage_btn_alarmmassge_n);
            }
            alarm_img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (childClickListener != null) {
                        childClickListener.onChildClick(indexItem, info, info.getChildType(), ChildClickType.ALARM_STATE);
                    }
                }
            });
            // Power and signal icons depend on helper checks against the device and this child.
            // When a check fails the icon is hidden, so a recycled row cannot keep an icon from
            // its last binding.
            if (DeviceMainPageHelper.supportsElectricInfo(device, info)) {
                DeviceMainPageHelper.setElectricIcon(power_img, info.getElectricLinkEnable(), info.getElectric(), info.getStatus(), 1);
                power_img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (childClickListener != null) {
                            childClickListener.onChildClick(indexItem, info, info.getChildType(), ChildClickType.POWER_STATE);
                        }
                    }
                });
            } else {
                power_img.setVisibility(View.GONE);
            }
            if (DeviceMainPageHelper.isDoorbellLike(device, info)) {
                DeviceMainPageHelper.setWifiSignalIcon(wifi_img, info.getWifiLinkEnable(), info.getWifiIntensity(), info.getStatus(), 1);
                wifi_img.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (childClickListener != null) {
                            childClickListener.onChildClick(indexItem, info, info.getChildType(), ChildClickType.WIFI_STATE);
                        }
                    }
                });
            } else {
                wifi_img.setVisibility(View.GONE);
            }
        } else {
            // An AP takes its icon from its type and its status text from its AP info, and never
            // shows the alarm button.
            img.setImageResource(DeviceMainPageHelper.getApIconRes(info.getApType()));
            stateValue = DeviceMainPageHelper.getApStatusStringRes(info.getApInfo());
            alarm_img.setVisibility(View.GONE);
            // The door icon requires the MGOCS ability. When AP state is present, an offline AP
            // shows the disabled warning, a non-empty door lock field shows open or closed, and an
            // empty one shows the normal warning.
            if (info.getApInfo().hasAbility("MGOCS")) {
                door_img.setVisibility(View.VISIBLE);
                if (info.getApInfo().getApState() != null) {
                    if ("offline".equalsIgnoreCase(info.getStatus())) {
                        door_img.setImageResource(R.drawable.middlepage_btn_door_warning_d);
                    } else if (!TextUtils.isEmpty(info.getApInfo().getApState().getDoorlock())) {
                        door_img.setImageResource(info.getApInfo().isDoorOpen() ? R.drawable.middlepage_btn_door_open : R.drawable.middlepage_btn_door_close);
                    } else {
                        door_img.setImageResource(R.drawable.middlepage_btn_door_warning_n);
                    }
                }
            } else {
                door_img.setVisibility(View.GONE);
            }
            if (info.getApInfo().hasAbility("ElecInfo")) {
                power_img.setVisibility(View.VISIBLE);
                if (info.getApInfo().getApState() != null) {
                    String electriceValue = info.getApInfo().getApState().getElectric();
                    // An empty electric value is passed on as -1. A non-numeric value makes
                    // Integer.parseInt throw NumberFormatException during binding.
                    DeviceMainPageHelper.setElectricIcon(power_img, info.getElectricLinkEnable(), TextUtils.isEmpty(electriceValue) ? -1 : Integer.parseInt(electriceValue), info.getStatus(), 1);
                    power_img.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (childClickListener != null) {
                                childClickListener.onChildClick(indexItem, info, info.getChildType(), ChildClickType.POWER_STATE);
                            }
                        }
                    });
                }
            } else {
                power_img.setVisibility(View.GONE);
            }
            if (info.getApInfo().hasAbility("SigInfo")) {
                if (info.getApInfo().getApState() != null) {
                    String signalValue = info.getApInfo().getApState().getSigIntensity();
                    // The AP signal is always drawn as linked (link enable "exist"), using the raw
                    // signal strength string.
                    DeviceMainPageHelper.setWifiSignalIcon(wifi_img, DHDevice.LinkEnable.exist.name(), signalValue, info.getStatus(), 1);
                    wifi_img.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (childClickListener != null) {
                                childClickListener.onChildClick(indexItem, info, info.getChildType(), ChildClickType.WIFI_STATE);
                            }
                        }
                    });
                }
            } else {
                wifi_img.setVisibility(View.GONE);
            }
        }
        // Only a state that resolves to the disarmed string gets colour c41. Every other state,
        // including online and offline, uses c10.
        if (stateValue == R.string.mobile_common_disarmed) {
            // 撤防状态
            state.setTextColor(context.getResources().getColor(R.color.c41));
        } else {
            // 其他状态
            state.setTextColor(context.getResources().getColor(R.color.c10));
        }
        state.setText(stateValue);
        // On P2P devices that count as NVR-like, child rows show neither the offline text nor the
        // state.
        if (DHDevice.AccessType.P2P.name().equalsIgnoreCase(device.getAccessType())
                && DeviceStateChecker.isNvrLikeDevice(device)) {
            offline_txt.setVisibility(View.GONE);
            state.setVisibility(View.GONE);
        } else {
            // On all other devices, a row counts as offline when either the child or its device is
            // offline. It then gets name colour c42, shows the offline text and hides the state.
            if ("offline".equalsIgnoreCase(info.getStatus())
                    || "offline".equalsIgnoreCase(device.getStatus())) {
                name.setTextColor(context.getResources().getColor(R.color.c42));
                offline_txt.setVisibility(View.VISIBLE);
                state.setVisibility(View.GONE);
            } else {
                name.setTextColor(context.getResources().getColor(R.color.c40));
                offline_txt.setVisibility(View.GONE);
                state.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void bindGroupView(final ViewHolder holder, final DeviceChildGroup info, final int indexGroup, boolean isExpand, ViewGroup parent) {
        TextView title = (TextView) holder.findView(R.id.title);
        ImageView add_img = (ImageView) holder.findView(R.id.add_ap_img);
        ImageView edit_img = (ImageView) holder.findView(R.id.edit_img);
        final LinearLayout action_container = (LinearLayout) holder.findView(R.id.action_container);
        final LinearLayout edit_container = (LinearLayout) holder.findView(R.id.edit_container);
        TextView clear_txt = (TextView) holder.findView(R.id.clear_txt);
        TextView done_txt = (TextView) holder.findView(R.id.done_txt);
        // detailInfo_ is the group's first child, or null for an empty group. It stands in for the
        // whole group when deciding shared state, edit state and the ADD payload.
        final List childs = getChildren(indexGroup);
        final DeviceDetailInfo detailInfo_ = info.childCount() > 0 ? (DeviceDetailInfo) childs.get(0) : null;
        // Edit needs at least one child and an online device; otherwise the button is disabled at
        // half alpha. An empty group is also switched back from the edit bar to the action bar.
        if (detailInfo_ != null
                && !"offline".equalsIgnoreCase(device.getStatus())) {
            edit_img.setEnabled(true);
            edit_img.setAlpha(1.0f);
        } else {
            edit_img.setEnabled(false);
            edit_img.setAlpha(0.5f);
            if (detailInfo_ == null) {
                action_container.setVisibility(View.VISIBLE);
                edit_container.setVisibility(View.GONE);
            }
        }
        // NVR-like devices and shared groups hide every action. Otherwise the action bar is shown
        // only when the first child is not in edit mode, so a group in edit mode keeps its edit
        // bar across rebinds.
        if (DeviceStateChecker.isNvrLikeDevice(device)
                || (detailInfo_ != null && detailInfo_.isShared())) {
            action_container.setVisibility(View.GONE);
        } else if (detailInfo_ != null && !detailInfo_.isEditMode()) {
            action_container.setVisibility(View.VISIBLE);
            edit_container.setVisibility(View.GONE);
        }
        // Base stations get no clear action.
        if (DeviceStateChecker.isBaseStation(device)) {
            clear_txt.setVisibility(View.GONE);
        } else {
            clear_txt.setVisibility(View.VISIBLE);
        }
        // The hide arrow shows when the group is expanded and the open arrow when it is collapsed.
        // setBounds is needed because setCompoundDrawables draws the drawable using its current
        // bounds.
        Drawable open_hide_drawable = context.getResources().getDrawable(R.drawable.home_btn_hide);
        if (!isExpand) {
            open_hide_drawable = context.getResources().getDrawable(R.drawable.home_btn_open);
        }
        open_hide_drawable.setBounds(0, 0, open_hide_drawable.getMinimumWidth(), open_hide_drawable.getMinimumHeight());
        title.setCompoundDrawables(null, null, open_hide_drawable, null);
        // The title format takes the child count. Channel groups use the channel wording; all
        // other groups use the AP wording.
        String channel = context.getResources().getString(R.string.device_mid_page_aps_count);
        if (info.getChildType() == DeviceMainPageHelper.ChildType.CHANNEL) {
            channel = context.getResources().getString(R.string.device_mid_page_channels_count);
        }
        title.setText(String.format(channel, info.childCount()));
        // ADD reports the group index. For an empty group it sends a stub DeviceDetailInfo that
        // carries only the device id and model name, so the listener still knows the target
        // device.
        add_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (childClickListener != null) {
                    if (detailInfo_ == null) {
                        DeviceDetailInfo tempInfo = new DeviceDetailInfo();
                        tempInfo.setDeviceId(device.getDeviceId());
                        tempInfo.setDeviceModelName(device.getDeviceModelName());
                        childClickListener.onChildClick(indexGroup, tempInfo, info.getChildType(), ChildClickType.ADD);
                    } else {
                        childClickListener.onChildClick(indexGroup, detailInfo_, info.getChildType(), ChildClickType.ADD);
                    }
                }
            }
        });
        // Add is disabled at half alpha when the helper says the device can take no more children,
        // or when the device is offline.
        if (!DeviceMainPageHelper.canAddMoreItems(device)
                || "offline".equalsIgnoreCase(device.getStatus())) {
            add_img.setEnabled(false);
            add_img.setAlpha(0.5f);
        } else {
            add_img.setEnabled(true);
            add_img.setAlpha(1f);
        }
        // Switches this header to the edit bar directly, flags each child for edit and rebinds the
        // rows. The loop runs to childCount(), which must not exceed the size of the child list.
        edit_img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                action_container.setVisibility(View.GONE);
                edit_container.setVisibility(View.VISIBLE);
                for (int i = 0; i < info.childCount(); i++) {
                    ((DeviceDetailInfo) childs.get(i)).setEditMode(true);
                }
                notifyDataSetChanged();
            }
        });
        // CLEAR carries index -1 and null info, so only the child type tells the listener what to
        // clear.
        clear_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (childClickListener != null) {
                    childClickListener.onChildClick(-1, null, info.getChildType(), ChildClickType.CLEAR);
                }
            }
        });
        // Reverses edit: shows the action bar, clears each child's edit flag and rebinds.
        done_txt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                action_container.setVisibility(View.VISIBLE);
                edit_container.setVisibility(View.GONE);
                for (int i = 0; i < info.childCount(); i++) {
                    ((DeviceDetailInfo) childs.get(i)).setEditMode(false);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * index is the child index for ITEM_CLICK, DELETE, ALARM_STATE, POWER_STATE and WIFI_STATE,
     * and the group index for ADD. For CLEAR it is -1 and info is null.
     */
    public interface ChildClickListener {

        public void onChildClick(int index, DeviceDetailInfo info, DeviceMainPageHelper.ChildType type, ChildClickType clickType);
    }

    public enum ChildClickType {
        DELETE, CLEAR, ITEM_CLICK, ADD, POWER_STATE, WIFI_STATE, ALARM_STATE,
    }

    /**
     * Only stores the reference and triggers no rebind, so callers refresh the list after changing
     * the device.
     */
    public void setDevice(DHDevice device) {
        this.device = device;
    }
}
