package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Devices as the settings pages manage them (issue 9): deleting an own device from the account
 * (with its cloud "records" when clearData), removing a device, channel or accessory shared with
 * the account, how many a device ("shareCount"), channel or accessory is shared with, and an
 * accessory's radio signals ("signals" of the accessory, [{type, intensity 0..5}]).
 */
final class DeviceManageHandler {

    static void register(CloudServer server) {
        server.on("device.manage.Unbind", call -> {
            JSONObject device = DeviceSettingHandler.device(call);
            if (!"owner".equals(device.optString("shareStatus", "owner"))) {
                throw new CloudError(3103, "only the owner deletes a device");
            }
            remove(call.state.list("devices"), device);
            if (call.params.optBoolean("clearData")) {
                JSONArray records = call.state.list("records");
                for (int i = records.length() - 1; i >= 0; i--) {
                    if (device.getString("deviceId").equals(records.getJSONObject(i).optString("deviceId"))) {
                        records.remove(i);
                    }
                }
            }
            return null;
        });
        server.on("device.manage.RemoveShared", call -> {
            JSONObject device = DeviceSettingHandler.device(call);
            String childId = call.params.optString("childId");
            for (String list : new String[]{"channels", "aps"}) {
                JSONArray children = device.optJSONArray(list);
                String key = list.equals("aps") ? "apId" : "channelId";
                for (int i = 0; !childId.isEmpty() && children != null && children.length() > 1 && i < children.length(); i++) {
                    JSONObject child = children.getJSONObject(i);
                    if (childId.equals(child.getString(key)) && !"owner".equals(child.optString("shareStatus", "owner"))) {
                        children.remove(i);
                        return device;
                    }
                }
            }
            if ("owner".equals(device.optString("shareStatus", "owner"))) {
                throw new CloudError(3104, "the device is not shared with the account");
            }
            remove(call.state.list("devices"), device);
            return null;
        });
        server.on("device.share.ShareInfo", call -> {
            JSONObject device = DeviceSettingHandler.device(call);
            String apId = call.params.optString("apId");
            String channelId = call.params.optString("channelId");
            JSONObject owner = !apId.isEmpty() ? DeviceSettingHandler.child(device, "aps", "apId", apId)
                    : !channelId.isEmpty() ? DeviceSettingHandler.child(device, "channels", "channelId", channelId) : device;
            return new JSONObject().put("shareCount", String.valueOf(owner.optInt("shareCount")));
        });
        server.on("device.state.ApSignal", call -> {
            JSONObject device = DeviceSettingHandler.online(call, null);
            JSONObject ap = DeviceSettingHandler.child(device, "aps", "apId", call.params.getString("apId"));
            if ("offline".equals(ap.optString("apStatus"))) {
                throw new CloudError(3002, "accessory offline");
            }
            JSONArray signals = ap.optJSONArray("signals");
            return new JSONObject().put("signals", signals == null ? new JSONArray() : signals);
        });
    }

    private static void remove(JSONArray list, JSONObject item) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.get(i) == item) {
                list.remove(i);
                return;
            }
        }
    }
}
