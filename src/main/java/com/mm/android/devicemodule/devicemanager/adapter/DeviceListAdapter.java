/*
 * Drives the device manager's expandable list: each group is a device and its children are the
 * device's APs if it is an AP gateway, otherwise its channels. convertGroup chooses a type icon
 * and a single status badge by a fixed priority. It also wires the expand arrow to a
 * GroupToggleListener, and canExpand decides between the fold arrow and a plain next arrow.
 * convertChild renders channels, APs and fittings by checking each child's runtime type, and each
 * kind has its own badge priority. isSharedToOthers is static and is also used for group badges.
 */
package com.mm.android.devicemodule.devicemanager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mm.android.devicemodule.R;
import com.mm.android.devicemodule.base.utils.DeviceCapabilityUtils;
import com.mm.android.mobilecommon.base.adapter.CommonExpandableAdapter;
import com.mm.android.mobilecommon.common.ViewHolder;
import com.mm.android.mobilecommon.devicehelper.DeviceStateChecker;
import com.mm.android.mobilecommon.entity.DataInfo;
import com.mm.android.mobilecommon.entity.UniDeviceInfo;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHFitting;
import com.mm.android.services.AppServices;

import java.util.List;

public class DeviceListAdapter extends CommonExpandableAdapter<DHDevice, DataInfo> {

    public DeviceListAdapter(Context context, int groupLayoutIds, int childLayoutIds) {
        super(context, groupLayoutIds, childLayoutIds);

    }

    @Override
    protected List getChildList(int groupPosition) {
        DHDevice group = this.getGroup(groupPosition);
        List list = null;
        if (group != null) {

            // An AP gateway's children come only from getAps, even if it also has channels.
            if (DeviceCapabilityUtils.isApGateway(group)) {
                list = group.getAps();
                if (list == null || list.isEmpty()) {
                    return null;
                }
            } else {
                list = group.getChannels();
                if (list == null || list.isEmpty()) {
                    return null;
                }
            }
        }
        return list;
    }

    @Override
    protected void convertChild(ViewHolder holder, DataInfo data, int groupPosition, int position, boolean isLastChild, ViewGroup parent) {
        ImageView imageView = (ImageView) holder.findView(R.id.child_img);
        TextView textView = (TextView) holder.findView(R.id.device_manager_child_tv);
        ImageView statusImageView = (ImageView) holder.findView(R.id.child_status);
        holder.findView(R.id.endline);
        // The entry is read again through getChild by position; the data argument is not used.
        DataInfo dataInfo = getChild(groupPosition, position);
        if (dataInfo instanceof DHChannel) {
            DHChannel channel = (DHChannel) dataInfo;
            // The owning device is looked up from the device service so that sharing on the device
            // level can mark the channel as shared in.
            DHDevice dhDevice = AppServices.getDeviceService().getDeviceById(channel.getDeviceId());

            if (channel != null) {
                textView.setText((channel.getChannelName() == null) ? "" : channel.getChannelName());
                imageView.setImageResource(R.drawable.devicemanage_icon_channel);
                // Badge priority for a channel is offline, then upgradable (only if not shared),
                // then shared in, then shared to others, else no badge. For example, an offline
                // channel that can be upgraded shows only the offline badge.
                if (DHChannel.ChannelState.offline.name().equals(channel.getStatus())) {
                    statusImageView.setVisibility(View.VISIBLE);
                    statusImageView.setImageResource(R.drawable.devicemanage_icon_offline);
                } else if (channel.isCanBeUpgrade() && !channel.isShared()) {
                    statusImageView.setVisibility(View.VISIBLE);
                    statusImageView.setImageResource(R.drawable.devicemanage_icon_upgradeing);
                } else if (channel.isShared() || DeviceStateChecker.isSharedFromOthers(dhDevice)) {
                    statusImageView.setVisibility(View.VISIBLE);
                    statusImageView.setImageResource(R.drawable.devicemanage_icon_share_in);
                } else if (channel.hasSharedToOthers()) {
                    statusImageView.setVisibility(View.VISIBLE);
                    statusImageView.setImageResource(R.drawable.devicemanage_icon_share);
                } else {
                    statusImageView.setVisibility(View.GONE);
                }
            }
        } else if (dataInfo instanceof DHAp) {
            DHAp ap = (DHAp) dataInfo;
            DHDevice dhDevice = AppServices.getDeviceService().getDeviceById(ap.getDeviceId());
            if (ap != null) {
                textView.setText((ap.getApName() == null) ? "" : ap.getApName());
                // An AP shows offline when either its own status or its parent device's status is
                // offline. The device returned by the service is dereferenced without a null
                // check.
                if (DHAp.ApStatus.offline.name().equals(ap.getApStatus())
                        || "offline".equals(dhDevice.getStatus())) {
                    statusImageView.setVisibility(View.VISIBLE);
                    statusImageView.setImageResource(R.drawable.devicemanage_icon_offline);
                } else if (ap.isCanBeUpgrade() && !ap.isShared()) {
                    statusImageView.setVisibility(View.VISIBLE);
                    statusImageView.setImageResource(R.drawable.devicemanage_icon_upgradeing);
                } else if (ap.isShared()) {
                    statusImageView.setVisibility(View.VISIBLE);
                    statusImageView.setImageResource(R.drawable.devicemanage_icon_share_in);
                } else if (ap.hasSharedToOthers()) {
                    statusImageView.setVisibility(View.VISIBLE);
                    statusImageView.setImageResource(R.drawable.devicemanage_icon_share);
                } else {
                    statusImageView.setVisibility(View.GONE);
                }
                // AP type names are compared without regard to case. Any type not listed falls
                // back to the default gateway icon.
                if (DHAp.ApType.AlarmBell.name().equalsIgnoreCase(ap.getApType())) {
                    imageView.setImageResource(R.drawable.devicemanage_icon_gateway_alarmbell);
                } else if (DHAp.ApType.CurtainSensor.name().equalsIgnoreCase(ap.getApType())) {
                    imageView.setImageResource(R.drawable.devicemanage_icon_gateway_curtainsensor);
                } else if (DHAp.ApType.Defence.name().equalsIgnoreCase(ap.getApType())) {
                    imageView.setImageResource(R.drawable.devicemanage_icon_gateway_defence);
                } else if (DHAp.ApType.Magnetomer.name().equalsIgnoreCase(ap.getApType())) {
                    imageView.setImageResource(R.drawable.devicemanage_icon_gateway_magnetomer);
                } else if (DHAp.ApType.MobileSensor.name().equalsIgnoreCase(ap.getApType())) {
                    imageView.setImageResource(R.drawable.devicemanage_icon_gateway_mobilesensor);
                } else if (DHAp.ApType.RemoteControl.name().equalsIgnoreCase(ap.getApType())) {
                    imageView.setImageResource(R.drawable.devicemanage_icon_gateway_remotecontrol);
                } else if (DHAp.ApType.GasSensor.name().equalsIgnoreCase(ap.getApType())) {
                    imageView.setImageResource(R.drawable.devicemanage_icon_gateway_gas);
                } else if (DHAp.ApType.SmartLock.name().equalsIgnoreCase(ap.getApType())) {
                    imageView.setImageResource(R.drawable.devicemanage_icon_gateway_smartlock);
                } else if (DHAp.ApType.SmokeDetector.name().equalsIgnoreCase(ap.getApType())) {
                    imageView.setImageResource(R.drawable.devicemanage_icon_gateway_smokedetector);
                } else if (DHAp.ApType.UrgencyButton.name().equalsIgnoreCase(ap.getApType())) {
                    imageView.setImageResource(R.drawable.devicemanage_icon_gateway_urgencybutton);
                } else if (DHAp.ApType.WaterDetector.name().equalsIgnoreCase(ap.getApType())) {
                    imageView.setImageResource(R.drawable.devicemanage_icon_gateway_waterdetector);
                } else if (DHAp.ApType.WirelessRepeater.name().equalsIgnoreCase(ap.getApType())) {
                    imageView.setImageResource(R.drawable.devicemanage_icon_gateway_repeater);
                } else {
                    imageView.setImageResource(R.drawable.devicemanage_icon_gateway_default);
                }
            }
        } else if(dataInfo instanceof DHFitting) {
            DHFitting fitting = (DHFitting) dataInfo;
            // Fittings show their name, or an empty string if none, with an offline badge only
            // when the line state is exactly offline.
            if (fitting != null) {
                //这里应该设置名称而不是id
                String name;
                if (fitting.getName() == null) {
                    name = "";
                } else {
                    name = fitting.getName();
                }
                textView.setText(name);
                if ("offline".equals(fitting.getLineState())) {
                    statusImageView.setVisibility(View.VISIBLE);
                    statusImageView.setImageResource(R.drawable.devicemanage_icon_offline);
                } else {
                    statusImageView.setVisibility(View.GONE);
                }
                // Only the three fitting types listed set an icon, all to the same drawable. Any
                // other fitting type keeps the image left on the recycled row.
                if (UniDeviceInfo.DeviceType.INFRARED_SENSOR.name().equals(fitting.getType())) {
                    imageView.setImageResource(R.drawable.devicemanage_icon_gateway_waterdetector);
                }
                if (UniDeviceInfo.DeviceType.MOVE_SENSOR.name().equals(fitting.getType())) {
                    imageView.setImageResource(R.drawable.devicemanage_icon_gateway_waterdetector);
                }
                if (UniDeviceInfo.DeviceType.JACK.name().equals(fitting.getType())) {
                    imageView.setImageResource(R.drawable.devicemanage_icon_gateway_waterdetector);
                }
            }
        }
    }


    @Override
    protected void convertGroup(ViewHolder holder, DHDevice data, final int groupPosition, final boolean isExpanded, ViewGroup parent) {
        ImageView imageView = (ImageView) holder.findView(R.id.device_manager_group_image);
        TextView textView = (TextView) holder.findView(R.id.device_manager_group_textview);
        holder.findView(R.id.group_vertical_line);
        ImageView statusImageView = (ImageView) holder.findView(R.id.group_status);
        final ImageView subIcon = (ImageView) holder.findView(R.id.img_sub);
        if (data != null) {
            // Defaults to the IPC icon and is then refined by catalog. The IHG check is
            // case-sensitive, while the ARC, IPC and SD checks ignore case.
            Integer imageId = R.drawable.devicemanage_icon_ipc;
            String deviceName = data.getName();
            if (DHDevice.DeviceCatalog.IHG.name().equals(data.getCatalog())) {
                imageId = R.drawable.devicemange_icon_box;
            } else if (DeviceStateChecker.isNvr(data)) {
                imageId = R.drawable.devicemanage_icon_nvr;
            } else if (DeviceCapabilityUtils.isCameraDevice(data)) {
                imageId = R.drawable.devicemanage_icon_ipc;
            } else if (DHDevice.DeviceCatalog.ARC.name().equalsIgnoreCase(data.getCatalog())) {
                imageId = R.drawable.devicemanage_icon_gateway;
            } else if (DHDevice.DeviceCatalog.IPC.name().equalsIgnoreCase(data.getCatalog())
                    || DHDevice.DeviceCatalog.SD.name().equalsIgnoreCase(data.getCatalog())) {
                //  视为IPC
                imageId = R.drawable.devicemanage_icon_ipc;
            }
            imageView.setImageResource(imageId);
            textView.setText(deviceName);
            // An abnormal SD card is counted only for devices with the LocalStorage ability, and
            // it outranks the upgrade badge.
            boolean isAbnormalSDcard = data.hasAbility("LocalStorage") && DHDevice.SdcardStatus.abnormal.name().equalsIgnoreCase(data.getSdcardStatus());//NVR存储卡异常优先级高于升级
            // Group badge priority is offline, then abnormal card, then upgradable, then shared
            // in, then shared to others, else hidden. The card and upgrade badges are skipped for
            // devices shared from others, which show the shared-in badge instead.
            if ("offline".equalsIgnoreCase(data.getStatus())) {
                statusImageView.setVisibility(View.VISIBLE);
                statusImageView.setImageResource(R.drawable.devicemanage_icon_offline);
            } else if (isAbnormalSDcard && !DeviceStateChecker.isSharedFromOthers(data)) {
                statusImageView.setVisibility(View.VISIBLE);
                statusImageView.setImageResource(R.drawable.devicemanage_icon_memorycardabnormal);
            } else if (data.isCanBeUpgrade() && !DeviceStateChecker.isSharedFromOthers(data)) {
                statusImageView.setVisibility(View.VISIBLE);
                statusImageView.setImageResource(R.drawable.devicemanage_icon_upgradeing);
            } else if (DeviceStateChecker.isSharedFromOthers(data)) {
                statusImageView.setVisibility(View.VISIBLE);
                statusImageView.setImageResource(R.drawable.devicemanage_icon_share_in);
            } else if (isSharedToOthers(data)) {
                statusImageView.setVisibility(View.VISIBLE);
                statusImageView.setImageResource(R.drawable.devicemanage_icon_share);
            } else {
                statusImageView.setVisibility(View.GONE);
            }
            // Expandable groups get the fold selector with its selected state mirroring
            // isExpanded; the others get a plain arrow and no click handler.
            if (canExpand(groupPosition, data)) {
                subIcon.setImageResource(R.drawable.common_list_fold_selector);
                subIcon.setSelected(isExpanded);
                subIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // isExpanded is the value captured at bind time, so the listener receives
                        // the state before the toggle and decides what to do.
                        if (listener != null) {
                            subIcon.setSelected(isExpanded);
                            listener.onGroupToggle(groupPosition, isExpanded);
                        }
                    }
                });
            } else {
                subIcon.setImageResource(R.drawable.device_manager_icon_nextarrow);
                subIcon.setOnClickListener(null);
                // The listener is called during binding, with true, each time a non-expandable
                // group is bound, not on a click.
                if (listener != null)
                    listener.onGroupToggle(groupPosition, true);//单一点击事件
            }
        }
    }

    //region GroupToggleListener
    public interface GroupToggleListener {
        void onGroupToggle(int groupPosition, boolean isExpanded);
    }

    /**
     * Shared by the group click handlers and the bind-time notification; when it is null, group
     * clicks do nothing.
     */
    private GroupToggleListener listener;

    public void setListener(GroupToggleListener listener) {
        this.listener = listener;
    }
    //endregion

    /**
     * 是否能够展开
     */
    public boolean canExpand(int groupPosition, DHDevice device) {
        // Devices shared from others need at least one child to qualify. Then the device must have
        // more than one child, be an NVR or be an AP gateway. For example, an owned camera with
        // one channel returns false, while an owned NVR with zero channels returns true.
        boolean bExpand = false;
        if (device != null) {
            if (!DeviceStateChecker.isSharedFromOthers(device)
                    || getChildrenCount(groupPosition) != 0) {
                if (getChildrenCount(groupPosition) > 1)
                    bExpand = true;//多个通道 能够展开
                else if (DeviceStateChecker.isNvr(device)) {
                    bExpand = true;//NVR能展开
                } else if (DeviceCapabilityUtils.isApGateway(device)) {
                    bExpand = true;//集团中控设备 能展开
                }
            }
        }
        return bExpand;
    }

    /**
     * Reports whether a device has been shared to others, and returns false for null.
     */
    public static boolean isSharedToOthers(DHDevice device) {
        if (device != null) {
            // A non-empty shareToOthers field decides the result alone, by a case-insensitive
            // match with the shareToOthers state name.
            if (!TextUtils.isEmpty(device.getShareToOthers()))
                return DHDevice.ShareToOthersState.shareToOthers.name().equalsIgnoreCase(device.getShareToOthers());
            // Without that field, only single-channel devices fall back to their first channel's
            // flag; a multi-channel device then returns false.
            if (!DeviceCapabilityUtils.isMultiChannelDevice(device)) {
                List<DHChannel> channels = device.getChannels();
                if (channels != null && !channels.isEmpty() && channels.get(0) != null && channels.get(0).hasSharedToOthers()) {
                    return true;
                }
            }
        }
        return false;
    }
}
