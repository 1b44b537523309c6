/*
 * Builds one group's edit page from the device cache and the group provider. initParams reads the
 * group id (-1 for a new group) and its name; loadDevices then fills others and members; saveGroup
 * turns members back into DHGroupDeviceLite records. So initParams comes before loadDevices and
 * initViewData, and loadDevices before saveGroup. A device with at most one channel and no
 * accessories stays one entity, while any other device may appear in both lists, each time with
 * its matching channels and accessories. Items outside the group are labelled with another group
 * that holds them.
 */
package com.mm.android.devicehomemodule.presenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Message;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.mm.android.devicedatamodule.helper.DeviceDataModuleHelper;
import com.mm.android.devicehomemodule.R;
import com.mm.android.devicehomemodule.constract.GroupManagerContract;
import com.mm.android.devicehomemodule.p_group.GroupModifyNameActivity;
import com.mm.android.devicehomemodule.p_group.entity.GroupChannelEntity;
import com.mm.android.devicehomemodule.p_group.entity.GroupDeviceEntity;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.base.mvp.BasePresenter;
import com.mm.android.mobilecommon.entity.device.DHAp;
import com.mm.android.mobilecommon.entity.device.DHChannel;
import com.mm.android.mobilecommon.entity.device.DHDevice;
import com.mm.android.mobilecommon.entity.device.DHGroup;
import com.mm.android.mobilecommon.entity.device.DHGroupDeviceLite;
import com.mm.android.mobilecommon.errorcode.ErrorCodeUtils;
import com.mm.android.mobilecommon.eventbus.event.GroupsLoadedEvent;
import com.mm.android.mobilecommon.exception.BusinessException;
import com.mm.android.unifiedapimodule.UnifiedApi;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * One group's page: its cached devices split into the group's members and the rest (a device
 * with several channels or with accessories is split by them), its name, and saving both to the
 * cloud.
 */
public class GroupManagerPresenter<T extends GroupManagerContract.IView> extends BasePresenter<T> implements GroupManagerContract.Presenter {
    /**
     * -1 means a new group; no group matches it, so groupName stays "".
     */
    private long groupId = -1;
    private String groupName = "";
    private ArrayList<MultiItemEntity> others;
    private ArrayList<MultiItemEntity> members;

    public GroupManagerPresenter(T view) {
        super(view);
    }

    @Override
    public void initParams(Intent intent) {
        groupId = intent.getLongExtra("group_id", -1);
        // If several groups had this id, the last one's name would be kept.
        for (DHGroup group : UnifiedApi.getDeviceGroupProvider().getDeviceGroups()) {
            if (group.getGroupId() == groupId) {
                groupName = group.getGroupName();
            }
        }
    }

    @Override
    public void loadDevices() {
        others = new ArrayList<>();
        members = new ArrayList<>();
        List<DHGroupDeviceLite> inGroup = UnifiedApi.getDeviceGroupProvider().getGroupDevices(groupId);
        for (DHDevice device : UnifiedApi.getDeviceCacheManager().getDeviceList()) {
            DHGroupDeviceLite member = find(inGroup, device.getDeviceId());
            List<DHChannel> channels = device.getChannels() == null ? new ArrayList<DHChannel>() : device.getChannels();
            List<DHAp> aps = device.getAps() == null ? new ArrayList<DHAp>() : device.getAps();
            // A plain device goes whole into one list, labelled "" as a member or with another
            // group's name otherwise.
            if (channels.size() <= 1 && aps.isEmpty()) {
                (member != null ? members : others).add(entity(device, member != null ? "" : otherGroupName(device.getDeviceId(), null)));
                continue;
            }
            // Each channel and accessory goes to exactly one of these two entities.
            GroupDeviceEntity in = entity(device, "");
            GroupDeviceEntity out = entity(device, otherGroupName(device.getDeviceId(), null));
            for (DHChannel channel : channels) {
                // A channel is in the group only if this group's record lists its id; a member
                // device whose record lists none puts all of its channels in out.
                boolean isMember = member != null && member.getChannelIdList().contains(channel.getChannelId());
                (isMember ? in : out).addSubItem(child(device, channel.getChannelName(), channel.getChannelId(), 0,
                        isMember ? "" : otherGroupName(device.getDeviceId(), channel.getChannelId())));
            }
            // Accessories are stored as type 1 and channels as type 0; saveGroup reads the type
            // back to split them.
            for (DHAp ap : aps) {
                boolean isMember = member != null && member.getApIdList().contains(ap.getApId());
                (isMember ? in : out).addSubItem(child(device, ap.getApName(), ap.getApId(), 1,
                        isMember ? "" : otherGroupName(device.getDeviceId(), ap.getApId())));
            }
            // An entity is kept only if it got a child, which relies on getSubItems staying null
            // until addSubItem. With channels 1 and 2 in the group and 3 outside, the device
            // appears in members with 1 and 2 and in others with 3.
            if (in.getSubItems() != null) {
                members.add(in);
            }
            if (out.getSubItems() != null) {
                others.add(out);
            }
        }
        viewRef.get().setItems(others, members);
    }

    @Override
    public void initViewData() {
        T view = viewRef.get();
        view.setName(groupName);
        // A negative id gets the new-group title.
        view.setTitleText(groupId < 0 ? R.string.home_group_title_new_group : R.string.home_group_title_manager_group);
        view.setSaveEnabled(false);
    }

    @Override
    public void modifyGroupName(Activity activity, String name) {
        Intent intent = new Intent(activity, GroupModifyNameActivity.class);
        intent.putExtra("group_name", name);
        // 2 is the request code; the chosen name returns to the activity, not to this presenter.
        activity.startActivityForResult(intent, 2);
    }

    @Override
    public void saveGroup(String name) {
        // A blank name stops here with a toast; otherwise the name is sent trimmed.
        if (name.trim().isEmpty()) {
            viewRef.get().showToastInfo(R.string.group_name_not_null);
            return;
        }
        List<DHGroupDeviceLite> devices = new ArrayList<>();
        // Only device entities are read; any other item type is skipped.
        for (MultiItemEntity item : members) {
            if (!(item instanceof GroupDeviceEntity)) {
                continue;
            }
            GroupDeviceEntity entity = (GroupDeviceEntity) item;
            DHGroupDeviceLite device = new DHGroupDeviceLite();
            device.setDeviceId(entity.deviceId);
            List<String> channelIds = new ArrayList<>();
            List<String> apIds = new ArrayList<>();
            // A flat entity means the whole device: all of its cached channel ids and no accessory
            // ids. A device gone from the cache is still saved, with an empty channel list.
            if (entity.getSubItems() == null) {
                DHDevice cached = UnifiedApi.getDeviceCacheManager().getDevice(entity.deviceId);
                for (DHChannel channel : cached == null || cached.getChannels() == null ? new ArrayList<DHChannel>() : cached.getChannels()) {
                    channelIds.add(channel.getChannelId());
                }
            } else {
                for (MultiItemEntity sub : entity.getSubItems()) {
                    // Every child is taken as a GroupChannelEntity, and its channel id field holds
                    // the accessory id too, as child stores it.
                    GroupChannelEntity child = (GroupChannelEntity) sub;
                    (child.getType() == 0 ? channelIds : apIds).add(child.getChannelId());
                }
            }
            device.setChannelIdList(channelIds);
            device.setApIdList(apIds);
            devices.add(device);
        }
        showProgressDialog();
        UnifiedApi.getDeviceGroupProvider().saveGroup(groupId, name.trim(), devices, new MessageCallback() {
            @Override
            protected void handleBusiness(Message msg) {
                T view = viewRef.get();
                if (view == null || !view.isViewActive()) {
                    return;
                }
                dismissProgressDialog();
                if (msg.what != 1) {
                    view.showToastInfo(ErrorCodeUtils.getErrorMessage(((BusinessException) msg.obj).errorCode));
                    return;
                }
                // Other pages are told to reload before this page closes; on failure the page
                // stays open with a toast.
                EventBus.getDefault().post(new GroupsLoadedEvent());
                view.finish();
            }
        });
    }

    /**
     * First record with this device id, or null; deviceId must not be null.
     */
    private static DHGroupDeviceLite find(List<DHGroupDeviceLite> devices, String deviceId) {
        for (DHGroupDeviceLite device : devices) {
            if (deviceId.equals(device.getDeviceId())) {
                return device;
            }
        }
        return null;
    }

    /** The name of another group that holds the device (or that child of it), or "". */
    private String otherGroupName(String deviceId, String childId) {
        // Skips this group. With childId null, any group holding the device counts; otherwise the
        // group must list childId as a channel or an accessory. The first group in provider order
        // wins.
        for (DHGroup group : UnifiedApi.getDeviceGroupProvider().getDeviceGroups()) {
            DHGroupDeviceLite device = group.getGroupId() == groupId ? null
                    : find(UnifiedApi.getDeviceGroupProvider().getGroupDevices(group.getGroupId()), deviceId);
            if (device != null && (childId == null || device.getChannelIdList().contains(childId) || device.getApIdList().contains(childId))) {
                return group.getGroupName();
            }
        }
        return "";
    }

    private static GroupDeviceEntity entity(DHDevice device, String groupName) {
        GroupDeviceEntity entity = new GroupDeviceEntity(device.getName(), device.getDeviceId());
        entity.setDeviceModel(device.getDeviceModel());
        entity.setCatalog(device.getCatalog());
        entity.setAbility(device.getAbility());
        entity.setGateway(DeviceDataModuleHelper.isGatewayDevice(device));
        entity.setGroupName(groupName);
        return entity;
    }

    /**
     * type 0 marks a channel and 1 an accessory; saveGroup reads it the same way.
     */
    private static GroupChannelEntity child(DHDevice device, String name, String id, int type, String groupName) {
        GroupChannelEntity child = new GroupChannelEntity(name, id);
        child.setDeviceId(device.getDeviceId());
        child.setType(type);
        child.setGroupName(groupName);
        return child;
    }
}
