package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Devices as the settings pages manage them: deleting an own device from the account
 * (with its cloud "records" when clearData), removing a device, channel or accessory shared with
 * the account, how many a device ("shareCount"), channel or accessory is shared with, and an
 * accessory's radio signals ("signals" of the accessory, [{type, intensity 0..5}]), and the doorbells
 * a chime rings for ("relateDoorbells": their device ids), and the cameras linked to a device or
 * accessory ("linkages" of it: [{deviceId, channelId}]); arming an accessory ("apEnable" on/off); an
 * accessory lock's "keys" [{keyId, name, type}], "snapKeys" [{snapKey, beginTime, endTime}] and
 * "unlockRecords" [{name, type, time}] (times in ms), a key renamed, a snap key got for an account
 * for some hours from now; a door lock's or intercom's "callRecords"
 * [{status call|answer, localTime}], newest first, a page (offset, count) at a time, and its
 * "unlockRecords" [{name, type, localTime}], newest first; a door lock's "keys" [{keyId, name, type
 * password|card|fingerPrint|face, manager, hijackAlarm, effectTime (days, -1 permanent), beginTime,
 * endTime, periods, phone, location}] (the manager key is not deleted) and its "snapKeys" [{keyId,
 * name, snapKey, createUtcTime, utcTime, status notUsed|bUsed|failed}], newest first, five at most.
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
        server.on("device.relate.Doorbells", DeviceManageHandler::relatedDoorbells);
        server.on("device.linkage.Cameras", DeviceManageHandler::linkedCameras);
        server.on("device.linkage.Set", DeviceManageHandler::link);
        for (String list : new String[]{"Keys", "SnapKeys", "UnlockRecords"}) {
            String key = Character.toLowerCase(list.charAt(0)) + list.substring(1);
            server.on("device.aplock." + list, call -> {
                JSONArray items = DeviceSettingHandler.child(DeviceSettingHandler.device(call), "aps", "apId", call.params.getString("apId")).optJSONArray(key);
                return new JSONObject().put("items", items == null ? new JSONArray() : items);
            });
        }
        server.on("device.aplock.RenameKey", call -> {
            JSONObject ap = DeviceSettingHandler.child(DeviceSettingHandler.online(call, null), "aps", "apId", call.params.getString("apId"));
            DeviceSettingHandler.child(ap, "keys", "keyId", call.params.getString("keyId")).put("name", call.params.getString("name"));
            return null;
        });
        server.on("device.aplock.ObtainSnapKey", call -> {
            JSONObject ap = DeviceSettingHandler.child(DeviceSettingHandler.online(call, null), "aps", "apId", call.params.getString("apId"));
            long now = System.currentTimeMillis();
            JSONObject key = new JSONObject().put("snapKey", String.format("%06d", new java.util.Random().nextInt(1000000)))
                    .put("account", call.params.optString("account")).put("beginTime", now).put("endTime", now + call.params.getInt("hours") * 3600000L);
            list(ap, "snapKeys").put(key);
            return new JSONObject().put("key", key);
        });
        server.on("device.lock.CallRecords", call -> {
            JSONArray all = DeviceSettingHandler.device(call).optJSONArray("callRecords");
            JSONArray page = new JSONArray();
            int offset = call.params.optInt("offset");
            for (int i = offset; all != null && i < all.length() && i < offset + call.params.optInt("count", 20); i++) {
                page.put(all.get(i));
            }
            return new JSONObject().put("items", page);
        });
        server.on("device.lock.UnlockRecords", call -> {
            JSONArray records = DeviceSettingHandler.device(call).optJSONArray("unlockRecords");
            return new JSONObject().put("items", records == null ? new JSONArray() : records);
        });
        server.on("device.lock.Keys", call -> new JSONObject().put("items", list(DeviceSettingHandler.online(call, null), "keys")));
        server.on("device.lock.Key", call -> new JSONObject().put("key", DeviceSettingHandler.child(DeviceSettingHandler.online(call, null), "keys", "keyId", call.params.getString("keyId"))));
        server.on("device.lock.SetKey", call -> {
            JSONObject key = DeviceSettingHandler.child(DeviceSettingHandler.online(call, null), "keys", "keyId", call.params.getString("keyId"));
            JSONObject values = call.params.getJSONObject("key");
            for (java.util.Iterator<String> names = values.keys(); names.hasNext(); ) {
                String name = names.next();
                key.put(name, values.get(name));
            }
            return null;
        });
        server.on("device.lock.DeleteKey", call -> {
            JSONObject device = DeviceSettingHandler.online(call, null);
            JSONObject key = DeviceSettingHandler.child(device, "keys", "keyId", call.params.getString("keyId"));
            if (key.optBoolean("manager")) {
                throw new CloudError(3106, "the manager key stays");
            }
            remove(device.getJSONArray("keys"), key);
            return null;
        });
        server.on("device.lock.SnapKeys", call -> new JSONObject().put("items", list(DeviceSettingHandler.online(call, null), "snapKeys")));
        server.on("device.lock.CreateSnapKey", call -> {
            JSONArray keys = list(DeviceSettingHandler.online(call, null), "snapKeys");
            if (keys.length() >= 5) {
                throw new CloudError(3107, "a lock keeps five snap keys");
            }
            JSONObject key = new JSONObject().put("keyId", java.util.UUID.randomUUID().toString()).put("name", call.params.getString("name"))
                    .put("snapKey", String.format("%06d", new java.util.Random().nextInt(1000000)))
                    .put("createUtcTime", java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss'Z'")))
                    .put("utcTime", "").put("status", "notUsed");
            JSONArray newestFirst = new JSONArray().put(key);
            for (int i = 0; i < keys.length(); i++) {
                newestFirst.put(keys.get(i));
            }
            DeviceSettingHandler.device(call).put("snapKeys", newestFirst);
            return new JSONObject().put("key", key);
        });
        server.on("device.lock.DeleteSnapKey", call -> {
            JSONObject device = DeviceSettingHandler.online(call, null);
            remove(device.getJSONArray("snapKeys"), DeviceSettingHandler.child(device, "snapKeys", "keyId", call.params.getString("keyId")));
            return null;
        });
        server.on("device.ap.SetApEnable", call -> {
            DeviceSettingHandler.child(DeviceSettingHandler.online(call, null), "aps", "apId", call.params.getString("apId"))
                    .put("apEnable", call.params.getBoolean("enable") ? "on" : "off");
            return null;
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

    private static JSONObject relatedDoorbells(CloudServer.Call call) throws CloudError, JSONException {
        JSONArray ids = DeviceSettingHandler.device(call).optJSONArray("relateDoorbells");
        JSONArray doorbells = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject doorbell = call.state.find("devices", "deviceId", ids.getString(i));
            if (doorbell != null) {
                doorbells.put(new JSONObject().put("deviceId", ids.getString(i)).put("name", doorbell.optString("name")));
            }
        }
        return new JSONObject().put("doorbells", doorbells);
    }

    /** Links the camera (linkDeviceId, linkChannelId) to the device or its accessory apId, once. */
    private static JSONObject link(CloudServer.Call call) throws CloudError, JSONException {
        JSONObject device = DeviceSettingHandler.device(call);
        String apId = call.params.optString("apId");
        JSONArray links = list(apId.isEmpty() ? device : DeviceSettingHandler.child(device, "aps", "apId", apId), "linkages");
        JSONObject link = new JSONObject().put("deviceId", call.params.getString("linkDeviceId")).put("channelId", call.params.getString("linkChannelId"));
        for (int i = 0; i < links.length(); i++) {
            if (links.getJSONObject(i).toString().equals(link.toString())) {
                return null;
            }
        }
        links.put(link);
        return null;
    }

    private static JSONObject linkedCameras(CloudServer.Call call) throws CloudError, JSONException {
        JSONObject device = DeviceSettingHandler.device(call);
        String apId = call.params.optString("apId");
        JSONArray links = (apId.isEmpty() ? device : DeviceSettingHandler.child(device, "aps", "apId", apId)).optJSONArray("linkages");
        JSONArray cameras = new JSONArray();
        for (int i = 0; links != null && i < links.length(); i++) {
            JSONObject link = links.getJSONObject(i);
            JSONObject camera = call.state.find("devices", "deviceId", link.getString("deviceId"));
            if (camera != null) {
                String channelName = DeviceSettingHandler.child(camera, "channels", "channelId", link.getString("channelId")).optString("channelName");
                cameras.put(new JSONObject().put("deviceId", camera.getString("deviceId")).put("name", channelName.isEmpty() ? camera.optString("name") : channelName));
            }
        }
        return new JSONObject().put("cameras", cameras);
    }

    private static JSONArray list(JSONObject device, String name) throws JSONException {
        if (!device.has(name)) {
            device.put(name, new JSONArray());
        }
        return device.getJSONArray(name);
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
