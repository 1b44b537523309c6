package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Devices: the seed's "devices", each owned by an account ("owner" = its login), in the
 * account's order, with its "channels" and "aps". Live readings sit under "state" ("wifi",
 * "electric", "signal", by "0" for the device itself or a channel/AP id); the device list gives
 * the device's own Wi-Fi network and strength from its reading. The gateway scene modes' armed
 * APs sit under "modeConfig".
 */
final class DeviceHandler {

    static void register(CloudServer server) {
        server.on("device.list.DeviceList", call -> {
            List<JSONObject> devices = devices(call);
            int offset = call.params.optInt("offset");
            int end = Math.min(devices.size(), offset + call.params.optInt("limit", devices.size()));
            JSONArray page = new JSONArray();
            for (int i = offset; i < end; i++) {
                page.put(listed(devices.get(i)));
            }
            return new JSONObject().put("count", devices.size()).put("devices", page)
                    .put("iots", offset == 0 ? HomeHandler.iots(call) : new JSONArray());
        });
        server.on("device.info.DeviceInfo", call -> listed(device(call)));
        server.on("device.sort.SetDeviceSort", call -> {
            JSONArray ids = call.params.getJSONArray("deviceIds");
            for (int i = 0; i < ids.length(); i++) {
                device(call, ids.getString(i)).put("order", i);
            }
            return null;
        });
        server.on("device.share.LiveShareInfo", call -> new JSONObject().put("expire", channel(call).optLong("liveShareExpire")));
        server.on("device.share.SetLiveShare", call -> {
            JSONObject channel = channel(call).put("liveShareExpire", call.params.getLong("expire"));
            return new JSONObject().put("url", "http://" + call.server.address() + "/live/"
                    + call.params.getString("deviceId") + "/" + channel.getString("channelId"));
        });
        server.on("device.share.CloseLiveShare", call -> {
            channel(call).put("liveShareExpire", 0);
            return null;
        });
        server.on("device.alarm.GetAlarmSwitch", call -> new JSONObject().put("enable", "on".equals(channel(call).optString(alarmKey(call)))));
        server.on("device.alarm.SetAlarmSwitch", call -> {
            channel(call).put(alarmKey(call), call.params.getBoolean("enable") ? "on" : "off");
            return null;
        });
        server.on("device.child.DeleteChild", call -> {
            JSONObject device = device(call);
            String list = "ap".equals(call.params.optString("childType")) ? "aps" : "channels";
            String key = "aps".equals(list) ? "apId" : "channelId";
            String id = call.params.optString("childId");
            JSONArray kept = new JSONArray();
            if (!id.isEmpty()) {
                child(device, list, key, id);
                for (int i = 0; i < device.getJSONArray(list).length(); i++) {
                    if (!id.equals(device.getJSONArray(list).getJSONObject(i).getString(key))) {
                        kept.put(device.getJSONArray(list).getJSONObject(i));
                    }
                }
            }
            device.put(list, kept);
            return null;
        });
        server.on("device.siren.SetSiren", call -> {
            JSONObject device = device(call);
            if (!device.optString("ability").contains("Siren")) {
                throw new CloudError(3102, "device has no siren");
            }
            device.put("sirenSeconds", call.params.getInt("seconds"));
            return new JSONObject().put("seconds", call.params.getInt("seconds"));
        });
        server.on("device.mode.SetSceneMode", call -> {
            device(call).put("sceneMode", mode(call));
            return null;
        });
        server.on("device.mode.GetSceneModeConfig", call -> {
            JSONObject config = device(call).optJSONObject("modeConfig");
            JSONArray apIds = config == null ? null : config.optJSONArray(mode(call));
            return new JSONObject().put("apIds", apIds == null ? new JSONArray() : apIds);
        });
        server.on("device.mode.SetSceneModeConfig", call -> {
            JSONObject device = device(call);
            JSONArray apIds = call.params.getJSONArray("apIds");
            for (int i = 0; i < apIds.length(); i++) {
                child(device, "aps", "apId", apIds.getString(i));
            }
            if (device.optJSONObject("modeConfig") == null) {
                device.put("modeConfig", new JSONObject());
            }
            device.getJSONObject("modeConfig").put(mode(call), apIds);
            return null;
        });
        server.on("device.state.WifiState", call -> reading(call, "wifi"));
        server.on("device.state.Electric", call -> reading(call, "electric"));
        server.on("device.state.NetworkSignal", call -> reading(call, "signal"));
        server.on("device.state.LockState", call -> new JSONObject().put("lockState", device(call).optString("lockState")));
    }

    /** The caller's devices, in the account's order. */
    private static List<JSONObject> devices(CloudServer.Call call) throws JSONException {
        List<JSONObject> devices = new ArrayList<>();
        JSONArray all = call.state.list("devices");
        for (int i = 0; i < all.length(); i++) {
            if (call.login().equals(all.getJSONObject(i).optString("owner").replace("token/", ""))) {
                devices.add(all.getJSONObject(i));
            }
        }
        devices.sort((a, b) -> Integer.compare(a.optInt("order"), b.optInt("order")));
        return devices;
    }

    /** A device as the list gives it: the network it is on and its strength are its Wi-Fi reading's. */
    private static JSONObject listed(JSONObject device) throws JSONException {
        JSONObject state = device.optJSONObject("state");
        JSONObject wifi = state == null || state.optJSONObject("0") == null ? null : state.getJSONObject("0").optJSONObject("wifi");
        return wifi == null ? device : new JSONObject(device.toString()).put("wifiSsId", wifi.optString("ssid"))
                .put("wifiIntensity", String.valueOf(wifi.optInt("intensity")));
    }

    /** The device's own Wi-Fi reading ("state" "0" "wifi"), made if it has none yet. */
    static JSONObject wifi(JSONObject device) throws JSONException {
        JSONObject state = device.has("state") ? device.getJSONObject("state") : new JSONObject();
        JSONObject own = state.has("0") ? state.getJSONObject("0") : new JSONObject();
        JSONObject wifi = own.has("wifi") ? own.getJSONObject("wifi") : new JSONObject();
        device.put("state", state.put("0", own.put("wifi", wifi)));
        return wifi;
    }

    private static JSONObject device(CloudServer.Call call) throws CloudError, JSONException {
        return device(call, call.params.optString("deviceId"));
    }

    private static JSONObject device(CloudServer.Call call, String deviceId) throws CloudError, JSONException {
        for (JSONObject device : devices(call)) {
            if (device.getString("deviceId").equals(deviceId)) {
                return device;
            }
        }
        throw new CloudError(3100, "no device " + deviceId);
    }

    private static JSONObject channel(CloudServer.Call call) throws CloudError, JSONException {
        return child(device(call), "channels", "channelId", call.params.optString("channelId"));
    }

    private static JSONObject child(JSONObject device, String list, String key, String id) throws CloudError, JSONException {
        JSONArray children = device.optJSONArray(list);
        for (int i = 0; children != null && i < children.length(); i++) {
            if (children.getJSONObject(i).getString(key).equals(id)) {
                return children.getJSONObject(i);
            }
        }
        throw new CloudError(3101, "no " + key + " " + id + " on " + device.getString("deviceId"));
    }

    /** A channel's alarm messages ("remindStatus") or their large pictures ("largeDiagramStatus"). */
    private static String alarmKey(CloudServer.Call call) {
        return "largeDiagram".equals(call.params.optString("kind")) ? "largeDiagramStatus" : "remindStatus";
    }

    private static String mode(CloudServer.Call call) throws CloudError {
        String mode = call.params.optString("mode");
        if (!mode.equals("Home") && !mode.equals("Away") && !mode.equals("Disarm")) {
            throw new CloudError(3103, "no scene mode " + mode);
        }
        return mode;
    }

    /** A live reading of the device ("0"), one of its channels or one of its APs. */
    private static JSONObject reading(CloudServer.Call call, String name) throws CloudError, JSONException {
        JSONObject device = device(call);
        String id = call.params.has("apId") ? call.params.getString("apId") : call.params.optString("channelId").isEmpty() ? "0" : call.params.getString("channelId");
        JSONObject readings = device.optJSONObject("state") == null ? null : device.getJSONObject("state").optJSONObject(id);
        if (readings == null || !readings.has(name)) {
            throw new CloudError(3104, "no " + name + " reading for " + id);
        }
        return readings.getJSONObject(name);
    }
}
