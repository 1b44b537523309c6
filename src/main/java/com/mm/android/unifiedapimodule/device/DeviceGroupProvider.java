package com.mm.android.unifiedapimodule.device;

import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHGroup;
import com.mm.android.mobilecommon.entity.device.DHGroupDeviceLite;

import java.util.List;

/**
 * The account's device groups of the home page, kept by the cloud: each group has a name and its
 * member devices, channels and accessories.
 */
public interface DeviceGroupProvider {
    /** The groups as last loaded, in their order (a new list on each call). */
    List<DHGroup> getDeviceGroups();

    /** The members of a group as last loaded (empty for an unknown group). */
    List<DHGroupDeviceLite> getGroupDevices(long groupId);

    /** Loads the groups with their members; obj = List of DHGroup. */
    void loadGroups(MessageCallback callback);

    /** Creates (groupId -1) or changes a group's name and members; obj = the group's id. */
    void saveGroup(long groupId, String groupName, List<DHGroupDeviceLite> devices, MessageCallback callback);

    void deleteGroups(List<Long> groupIds, MessageCallback callback);

    /** Keeps the groups in the order of the ids. */
    void sortGroups(List<Long> groupIds, MessageCallback callback);
}
