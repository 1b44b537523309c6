/*
 * Shows devices and their channels as a two-level expandable list, and moves entries into a paired
 * adapter when their operation button is tapped. Two instances are linked through
 * setSourceAdapter. Tapping a device's button copies the device with its channels into the paired
 * adapter's data, either merging into an entry with the same deviceId or inserting a new device at
 * the top, and then removes the row here. Tapping a channel's button moves just that channel the
 * same way, and removes its device here once it has no channels left.
 */
package com.mm.android.devicehomemodule.p_group.adapter;

import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.IExpandable;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.p_group.entity.GroupChannelEntity;
import com.mm.android.devicehomemodule.p_group.entity.GroupDeviceEntity;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.utils.ClickUtils;
import com.mm.android.report.sdk.SensorsDataAutoTrackHelper;

import java.util.List;

public class ExpandableItemAdapter extends BaseMultiItemQuickAdapter {
    private static final String TAG = "ExpandableItemAdapter";
    /**
     * The other list that tapped entries are copied into. It must be set before any operation
     * button is tapped, because both button handlers read its data without a null check.
     */
    private ExpandableItemAdapter sourceAdapter;
    private boolean checked = false;
    /**
     * 0 gives the operation buttons a delete icon and hides the group name; 1 gives an add icon
     * and shows it. Any other value, including the default -1, leaves those views as the layout or
     * an earlier binding left them.
     */
    private int mode = -1;

    public void setSourceAdapter(ExpandableItemAdapter sourceAdapter) {
        this.sourceAdapter = sourceAdapter;
    }

    /**
     * Library hook called for each row; it forwards to bindItem, which picks the branch from the
     * holder's view type.
     */
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (MultiItemEntity) item);
    }

    public ExpandableItemAdapter(List<MultiItemEntity> data, int mode) {
        super(data);
        this.mode = mode;
        // View type 0 is a device row and 1 is a channel row. Each entity's item type must return
        // one of these for bindItem's casts to hold.
        addItemType(0, R.layout.group_device_item);
        addItemType(1, R.layout.group_device_channel_item);
    }

    protected void bindItem(final BaseViewHolder holder, MultiItemEntity item) {

        switch (holder.getItemViewType()) {

            case 0:

                final GroupDeviceEntity e = (GroupDeviceEntity) item;
                // The checks run in order, so a device with a non-empty iotId gets the IoT icon
                // whatever its catalog, and only ARC gateways without an iotId get the gateway
                // icon.
                if (!TextUtils.isEmpty(e.getIotId())) {
                    holder.setBackgroundRes(R.id.group_device_icon, R.drawable.devicemanage_icon_iot);
                } else if (isRecorder(e) || isHyType(e.getCatalog()) || isChimeType(e.getCatalog())) {
                    holder.setBackgroundRes(R.id.group_device_icon, R.drawable.devicemanage_icon_nvr);
                } else if (isArcDevice(e)) {
                    holder.setBackgroundRes(R.id.group_device_icon, R.drawable.devicemanage_icon_gateway);
                } else {
                    holder.setBackgroundRes(R.id.group_device_icon, R.drawable.devicemanage_icon_ipc);
                }
                holder.setText(R.id.group_device_name, e.name);
                // Taps on the row body only log the position and report the click; they move
                // nothing.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getAdapterPosition();
                        Log.d(TAG, "Level 0 item pos: " + pos);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                // The group name text is set in both modes, but mode 0 keeps it hidden.
                if (mode == 0) {
                    holder.setBackgroundRes(R.id.group_device_op, R.drawable.group_manage_delete);
                    holder.setVisible(R.id.group_name, false);
                    holder.setText(R.id.group_name, e.getGroupName());
                } else if (mode == 1){
                    holder.setBackgroundRes(R.id.group_device_op, R.drawable.group_manage_add);
                    holder.setVisible(R.id.group_name, true);
                    holder.setText(R.id.group_name, e.getGroupName());
                }
                holder.getView(R.id.group_device_op).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // A repeat tap inside the double-click window is only reported, so one
                        // device is not moved twice.
                        if (ClickUtils.isFastDoubleClick()) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        int pos = holder.getAdapterPosition();
                        // The listener is told of the tap, with this adapter's position, before
                        // any data moves.
                        if (getOnItemChildClickListener() != null) {
                            getOnItemChildClickListener().onItemChildClick(ExpandableItemAdapter.this, v, pos);
                        }

                        /**
                         * 判断目标adapter中是否已存在该设备
                         * 如果不存在，添加到数据层
                         */

                        int pos_d = 0;
                        boolean exist = false;
                        // The loop has no break, so every entry with the same deviceId receives
                        // copies of the channels, and pos_d ends at the last matching index.
                        for (int i = 0; i < sourceAdapter.mData.size(); i++) {
                            if (sourceAdapter.mData.get(i) instanceof GroupDeviceEntity && ((GroupDeviceEntity) sourceAdapter.mData.get(i)).deviceId.equals(e.deviceId)) {
                                pos_d = i;
                                exist = true;

                                //若是目标ap存在要添加的父控件，则只需向父控件中添加子控件
                                if (e.getSubItems() != null) {
                                    for (int j = 0; j < e.getSubItems().size(); j++) {
                                        // Each channel is rebuilt field by field (name, channelId,
                                        // deviceId, groupName, type), so the paired adapter holds
                                        // its own entity objects rather than the ones this adapter
                                        // is about to remove.
                                        GroupChannelEntity ge = new GroupChannelEntity(((GroupChannelEntity) e.getSubItem(j)).getName(), ((GroupChannelEntity) e.getSubItem(j)).getChannelId());
                                        ge.setDeviceId(((GroupChannelEntity) e.getSubItem(j)).getDeviceId());
                                        ge.setGroupName(((GroupChannelEntity) e.getSubItem(j)).getGroupName());
                                        ge.setType(((GroupChannelEntity) e.getSubItem(j)).getType());
                                        ((GroupDeviceEntity) sourceAdapter.mData.get(i)).addSubItem(ge);
                                    }
                                }
                            }
                        }

                        //若是目标ap中不存在添加的父控件，则要添加父控件和子控件
                        if (!exist) {
                            // The device copy carries model, iotId, group name, catalog, ability
                            // and gateway flag, so the other list chooses the same icon and label
                            // for it.
                            GroupDeviceEntity de = new GroupDeviceEntity(e.name, e.deviceId);
                            de.setDeviceModel(e.getDeviceModel());
                            de.setIotId(e.getIotId());
                            de.setGroupName(e.getGroupName());
                            de.setCatalog(e.getCatalog());
                            de.setAbility(e.getAbility());
                            de.setGateway(e.isGateway());

                            if (hasSubItems(e)) {
                                for (int j = 0; j < e.getSubItems().size(); j++) {
                                    GroupChannelEntity ge = new GroupChannelEntity(((GroupChannelEntity) e.getSubItem(j)).getName(), ((GroupChannelEntity) e.getSubItem(j)).getChannelId());
                                    ge.setDeviceId(((GroupChannelEntity) e.getSubItem(j)).getDeviceId());
                                    ge.setGroupName(((GroupChannelEntity) e.getSubItem(j)).getGroupName());
                                    ge.setType(((GroupChannelEntity) e.getSubItem(j)).getType());
                                    de.addSubItem(ge);
                                }
                            }
                            // New devices go to index 0, which is also the starting value pos_d
                            // keeps when no match was found.
                            sourceAdapter.mData.add(0, de);
                        }
                        // Collapsing the touched device and then expanding all makes the paired
                        // list rebuild its flattened channel rows from the updated sub-item lists,
                        // so newly added channels appear under their device.
                        sourceAdapter.collapse(pos_d);
                        sourceAdapter.expandAll();
                        sourceAdapter.notifyDataSetChanged();

                        // The row leaves this adapter only after its copy is in the paired list.
                        remove(pos);

                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                break;
            case 1:
                final GroupChannelEntity ve = (GroupChannelEntity) item;
                // Channel type 0 gets the channel icon; any other type gets the general-parts
                // icon.
                if (ve.getType() == 0) {
                    holder.setBackgroundRes(R.id.group_channel_icon, R.drawable.devicemanage_icon_channel);
                } else {
                    holder.setBackgroundRes(R.id.group_channel_icon, R.drawable.devicemanage_icon_generalparts);
                }
                holder.setText(R.id.group_channel_name, ve.getName());
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getAdapterPosition();
                        Log.d(TAG, "Level 1 item pos: " + pos);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                if (mode == 0) {
                    holder.setBackgroundRes(R.id.group_channel_op, R.drawable.group_manage_delete);
                    holder.setVisible(R.id.group_name, false);
                    holder.setText(R.id.group_name, ve.getGroupName());
                } else if (mode == 1){
                    holder.setBackgroundRes(R.id.group_channel_op, R.drawable.group_manage_add);
                    holder.setVisible(R.id.group_name, true);
                    holder.setText(R.id.group_name, ve.getGroupName());
                }

                holder.getView(R.id.group_channel_op).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getAdapterPosition();
                        // A second tap on a row already moved reads no position and moves nothing.
                        if (pos == -1) {
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                        if (getOnItemChildClickListener() != null) {
                            getOnItemChildClickListener().onItemChildClick(ExpandableItemAdapter.this, v, pos);
                        }

                        /**
                         * 获取相应父控件位置，并将当前选中的子控件删除，并判断
                         * data是否为空，若为空，则从adapter中删除该父控件
                         * 判断目标adapter中是否已存在该设备
                         * 如果不存在，添加到数据层
                         */
                        int parent_pos = getParentPositionInAll(pos);
                        // getParentPositionInAll locates the device row above the channel. If it
                        // returns -1, no copy is made, yet the channel row is still removed below.
                        int pos_d = 0;
                        if (parent_pos != -1) {
                            GroupDeviceEntity master_d = (GroupDeviceEntity) getData().get(parent_pos);
                            boolean exist = false;
                            // As with devices, every entry with the parent's deviceId gets a copy
                            // of the channel, and pos_d is the last match.
                            for (int i = 0; i < sourceAdapter.mData.size(); i++) {
                                if (sourceAdapter.mData.get(i) instanceof GroupDeviceEntity && ((GroupDeviceEntity) sourceAdapter.mData.get(i)).deviceId.equals(master_d.deviceId)) {
                                    pos_d = i;
                                    exist = true;

                                    GroupChannelEntity ge = new GroupChannelEntity(ve.getName(), ve.getChannelId());
                                    ge.setDeviceId(ve.getDeviceId());
                                    ge.setGroupName(ve.getGroupName());
                                    ge.setType(ve.getType());
                                    ((GroupDeviceEntity) sourceAdapter.mData.get(i)).addSubItem(ge);
                                }
                            }

                            if (!exist) {
                                // With no matching device in the paired list, a new device copy
                                // holding only this channel goes to the top. For example, moving
                                // one channel of a camera that is absent there yields that camera
                                // with a single channel.
                                GroupDeviceEntity de = new GroupDeviceEntity(master_d.name, master_d.deviceId);
                                de.setDeviceModel(master_d.getDeviceModel());
                                de.setIotId(master_d.getIotId());
                                de.setGroupName(master_d.getGroupName());
                                de.setCatalog(master_d.getCatalog());
                                de.setAbility(master_d.getAbility());
                                de.setGateway(master_d.isGateway());

                                GroupChannelEntity ge = new GroupChannelEntity(ve.getName(), ve.getChannelId());
                                ge.setDeviceId(ve.getDeviceId());
                                ge.setGroupName(ve.getGroupName());
                                ge.setType(ve.getType());
                                de.addSubItem(ge);
                                sourceAdapter.mData.add(0, de);
                            }
                        }
                        sourceAdapter.collapse(pos_d);
                        sourceAdapter.expandAll();
                        sourceAdapter.notifyDataSetChanged();

                        remove(pos);

                        // The parent sits above the channel, so removing the channel at pos leaves
                        // parent_pos pointing at the same device. If that device reports no
                        // sub-items left, its row is removed too.
                        if (parent_pos != -1) {
                            IExpandable expandable = (IExpandable) getData().get(parent_pos);
                            if (!hasSubItems(expandable)) {
                                remove(parent_pos);
                            }
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
                break;
            default:
                break;
        }

    }

    /**
     * True for the NVR, DVR and HCVR catalogs; a null entity gives false.
     */
    public static boolean isRecorder(GroupDeviceEntity e) {
        if (e != null && (DHDevice.DeviceCatalog.NVR.name().equals(e.getCatalog())||DHDevice.DeviceCatalog.DVR.name().equals(e.getCatalog())||DHDevice.DeviceCatalog.HCVR.name().equals(e.getCatalog()))) {
            return true;
        }
        return false;
    }

    public static boolean isHyType(String devtype) {
        // The constant is on the left of equals, so a null catalog gives false instead of
        // throwing; isChimeType compares the same way.
        if (DHDevice.DeviceCatalog.HY.name().equals(devtype)) {
            return true;
        }
        return false;
    }

    public static boolean isChimeType(String devtype) {
        if (DHDevice.DeviceCatalog.Chime.name().equals(devtype)) {
            return true;
        }
        return false;
    }

    public static boolean isArcDevice(GroupDeviceEntity e) {
        // Needs both the ARC catalog and the gateway flag. An ARC device that is not a gateway
        // falls through to the IPC icon in bindItem unless it has an iotId.
        return e != null && (DHDevice.DeviceCatalog.ARC.name().equals(e.getCatalog()) && e.isGateway());
    }
}
