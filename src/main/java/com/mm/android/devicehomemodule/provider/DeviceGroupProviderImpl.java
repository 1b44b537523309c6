/*
 * Keeps the account's device groups and their members as last read from the cloud, and changes
 * them there. loadGroups, saveGroup, deleteGroups and sortGroups each run their cloud calls in a
 * task given to DeviceCloud.submit. Every change then calls load again, which rebuilds the whole
 * map from the group list and swaps it in under the object's lock. The two getters read that map
 * under the same lock and hand back copies, so callers cannot alter it. Before any load they
 * return empty lists.
 */
package com.mm.android.devicehomemodule.provider;

import com.google.gson.Gson;
import com.mm.android.devicemodule.provider.DeviceCloud;
import com.mm.android.mobilecommon.base.MessageCallback;
import com.mm.android.mobilecommon.entity.device.DHGroup;
import com.mm.android.mobilecommon.entity.device.DHGroupDeviceLite;
import com.mm.android.unifiedapimodule.device.DeviceGroupProvider;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device groups through the cloud ("device.group.*"), the last loaded ones kept in memory.
 */
public class DeviceGroupProviderImpl implements DeviceGroupProvider {
    /**
     * Each group maps to its devices. The LinkedHashMap keeps the order the cloud listed the
     * groups in, and getDeviceGroups returns them in that order.
     */
    private final Map<DHGroup, List<DHGroupDeviceLite>> groups = new LinkedHashMap<>();

    @Override
    public synchronized List<DHGroup> getDeviceGroups() {
        return new ArrayList<>(groups.keySet());
    }

    @Override
    public synchronized List<DHGroupDeviceLite> getGroupDevices(long groupId) {
        // Linear search matched by getGroupId rather than by DHGroup equality. An unknown id gives
        // an empty list, not null.
        for (Map.Entry<DHGroup, List<DHGroupDeviceLite>> group : groups.entrySet()) {
            if (group.getKey().getGroupId() == groupId) {
                return new ArrayList<>(group.getValue());
            }
        }
        return new ArrayList<>();
    }

    @Override
    public void loadGroups(MessageCallback callback) {
        DeviceCloud.submit(callback, () -> load());
    }

    private List<DHGroup> load() throws com.mm.android.mobilecommon.exception.BusinessException, org.json.JSONException {
        JSONArray list = DeviceCloud.call("device.group.GroupList", new JSONObject()).getJSONArray("groups");
        // Built aside so the getters never see a half-filled map; if parsing throws, the previous
        // groups stay in place.
        Map<DHGroup, List<DHGroupDeviceLite>> loaded = new LinkedHashMap<>();
        Gson gson = new Gson();
        for (int i = 0; i < list.length(); i++) {
            JSONObject json = list.getJSONObject(i);
            DHGroup group = new DHGroup();
            group.setGroupId(json.getLong("groupId"));
            group.setGroupName(json.getString("groupName"));
            List<DHGroupDeviceLite> devices = new ArrayList<>();
            JSONArray members = json.getJSONArray("devices");
            for (int j = 0; j < members.length(); j++) {
                // Each member is parsed from its JSON by Gson and then tagged with its group's id.
                DHGroupDeviceLite device = gson.fromJson(members.getJSONObject(j).toString(), DHGroupDeviceLite.class);
                device.setGroupId(group.getGroupId());
                devices.add(device);
            }
            loaded.put(group, devices);
        }
        // All groups are replaced at once, so a group the cloud no longer lists disappears from
        // the cache.
        synchronized (this) {
            groups.clear();
            groups.putAll(loaded);
        }
        return new ArrayList<>(loaded.keySet());
    }

    @Override
    public void saveGroup(final long groupId, final String groupName, final List<DHGroupDeviceLite> devices, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            JSONArray members = new JSONArray();
            for (DHGroupDeviceLite device : devices) {
                members.put(DeviceCloud.params("deviceId", device.getDeviceId(),
                        "channelIds", join(device.getChannelIdList()), "apIds", join(device.getApIdList())));
            }
            JSONObject params = new JSONObject().put("groupName", groupName).put("devices", members);
            long id = groupId;
            // A negative groupId means a new group: AddGroup returns the id it created, and that
            // id becomes the result. Otherwise ModifyGroup gets groupId added to the same params,
            // and groupId itself is returned.
            if (groupId < 0) {
                id = DeviceCloud.call("device.group.AddGroup", params).getLong("groupId");
            } else {
                DeviceCloud.call("device.group.ModifyGroup", params.put("groupId", groupId));
            }
            // Reloads so the cache reflects the change. The reloaded list is dropped here; the
            // group id is the task's result.
            load();
            return id;
        });
    }

    @Override
    public void deleteGroups(final List<Long> groupIds, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            DeviceCloud.call("device.group.DeleteGroups", new JSONObject().put("groupIds", new JSONArray(groupIds)));
            // The freshly reloaded group list is the task's result.
            return load();
        });
    }

    @Override
    public void sortGroups(final List<Long> groupIds, MessageCallback callback) {
        DeviceCloud.submit(callback, () -> {
            DeviceCloud.call("device.group.SortGroups", new JSONObject().put("groupIds", new JSONArray(groupIds)));
            return load();
        });
    }

    private static String join(List<String> ids) {
        // A null list becomes an empty string; ["1","2"] becomes "1,2".
        return ids == null ? "" : android.text.TextUtils.join(",", ids);
    }
}
