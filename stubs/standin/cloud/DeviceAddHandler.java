package standin.cloud;

import com.company.NetSDK.SimulatedDevice;
import com.company.NetSDK.SimulatedLan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adding devices. The seed's "deviceCatalog" is the platform's record of every device
 * made: its SN, security code ("sc"), model, type ("device", "ap" or "iot"), config mode and
 * abilities. A device reaches the cloud once it is on a network: a simulated LAN device that is up
 * (initialised: by cable, or on the WLAN that was set), or one the catalog marks "online". Binding
 * puts it into "devices" under the caller; pairing puts an accessory into its gateway's "aps".
 * "iotProducts" is the IoT catalogue, each with its hotspot guide ("network"); "deviceTypes" is the
 * catalogue of types and models to add by.
 */
final class DeviceAddHandler {

    static void register(CloudServer server) {
        server.on("device.add.Info", call -> {
            JSONObject info = new JSONObject(made(call, call.params.optString("deviceId")).toString());
            info.remove("sc");
            return info.put("deviceExist", true).put("status", status(info))
                    .put("bindStatus", bindStatus(call, info.getString("deviceSn")));
        });
        server.on("device.add.Status", call -> {
            JSONObject made = made(call, call.params.optString("deviceId"));
            return new JSONObject().put("status", status(made))
                    .put("bindStatus", bindStatus(call, made.getString("deviceSn")));
        });
        server.on("device.add.Bind", call -> {
            JSONObject made = made(call, call.params.optString("deviceId"));
            String sn = made.getString("deviceSn");
            if (!"online".equals(status(made))) {
                throw new CloudError(3030, "device " + sn + " is offline");
            }
            String bound = bindStatus(call, sn);
            if (bound.equals("bindByOther")) {
                throw new CloudError(3031, "device " + sn + " is bound by another account");
            }
            if (bound.equals("unbind")) {
                String name = made.optString("deviceDefaultName", made.optString("modelName"));
                JSONObject device = new JSONObject().put("deviceId", sn).put("name", name).put("status", "online")
                        .put("owner", call.login()).put("deviceModel", made.optString("deviceModel"))
                        .put("ability", made.optString("ability")).put("order", call.state.list("devices").length())
                        .put("channels", new JSONArray().put(new JSONObject().put("channelId", "0").put("channelName", name).put("status", "online")))
                        .put("aps", new JSONArray());
                if (made.has("productId")) {
                    device.put("productId", made.getString("productId"));
                }
                call.state.list("devices").put(device);
            }
            return new JSONObject().put("bindStatus", bound);
        });
        server.on("device.add.Rename", call -> {
            JSONObject device = mine(call, call.params.optString("deviceId"));
            String name = call.params.getString("name");
            if (name.trim().isEmpty()) {
                throw new CloudError(3105, "empty name");
            }
            device.put("name", name);
            JSONArray channels = device.optJSONArray("channels");
            if (channels != null && channels.length() == 1) {
                channels.getJSONObject(0).put("channelName", name);
            }
            return null;
        });
        server.on("device.add.FreeCloudStorage", call -> {
            JSONObject device = mine(call, call.params.optString("deviceId"));
            String days = made(call, device.getString("deviceId")).optString("recordSaveDays");
            if (days.isEmpty()) {
                throw new CloudError(3108, "no free cloud storage for " + device.getString("deviceId"));
            }
            device.put("cloudStorage", new JSONObject().put("days", days));
            return null;
        });
        server.on("device.add.PairAp", call -> {
            JSONObject gateway = mine(call, call.params.optString("deviceId"));
            JSONObject made = made(call, call.params.optString("apId"));
            if (!"ap".equals(made.optString("type"))) {
                throw new CloudError(3106, made.getString("deviceSn") + " is no accessory");
            }
            JSONObject ap = new JSONObject().put("apId", made.getString("deviceSn"))
                    .put("apName", made.optString("deviceDefaultName", made.optString("modelName")))
                    .put("apType", made.optString("apType")).put("apModel", made.optString("deviceModel"))
                    .put("apCapacity", made.optString("apCapacity"));
            JSONArray aps = gateway.optJSONArray("aps");
            if (aps == null) {
                aps = new JSONArray();
                gateway.put("aps", aps);
            }
            aps.put(ap);
            return ap;
        });
        server.on("device.add.RenameAp", call -> {
            JSONArray aps = mine(call, call.params.optString("deviceId")).optJSONArray("aps");
            for (int i = 0; aps != null && i < aps.length(); i++) {
                if (aps.getJSONObject(i).getString("apId").equals(call.params.optString("apId"))) {
                    aps.getJSONObject(i).put("apName", call.params.getString("name"));
                    return null;
                }
            }
            throw new CloudError(3101, "no apId " + call.params.optString("apId"));
        });
        server.on("device.add.DeviceTypes", call -> new JSONObject().put("typeList", call.state.list("deviceTypes")));
        server.on("device.add.IotProducts", call -> {
            JSONArray all = call.state.list("iotProducts");
            int offset = call.params.optInt("offset");
            JSONArray page = new JSONArray();
            for (int i = offset; i < Math.min(all.length(), offset + call.params.optInt("limit", 20)); i++) {
                JSONObject product = new JSONObject(all.getJSONObject(i).toString());
                product.remove("network");
                page.put(product);
            }
            return new JSONObject().put("products", page);
        });
        server.on("device.add.IotNetworkInfo", call -> {
            JSONObject product = call.state.find("iotProducts", "productId", call.params.optString("productId"));
            if (product == null) {
                throw new CloudError(3107, "no product " + call.params.optString("productId"));
            }
            return product.getJSONObject("network");
        });
    }

    /** The catalog entry of a device that was made. */
    private static JSONObject made(CloudServer.Call call, String sn) throws CloudError, JSONException {
        JSONObject made = call.state.find("deviceCatalog", "deviceSn", sn);
        if (made == null) {
            throw new CloudError(3021, "no device " + sn);
        }
        return made;
    }

    private static JSONObject mine(CloudServer.Call call, String deviceId) throws CloudError, JSONException {
        JSONObject device = call.state.find("devices", "deviceId", deviceId);
        if (device == null || !call.login().equals(device.optString("owner"))) {
            throw new CloudError(3100, "no device " + deviceId);
        }
        return device;
    }

    private static String status(JSONObject made) throws JSONException {
        if ("online".equals(made.optString("status"))) {
            return "online";
        }
        for (SimulatedDevice device : SimulatedLan.devices()) {
            if (device.serialNo.equals(made.getString("deviceSn")) && device.password != null) {
                return "online";
            }
        }
        return "offline";
    }

    private static String bindStatus(CloudServer.Call call, String sn) throws JSONException {
        JSONObject device = call.state.find("devices", "deviceId", sn);
        if (device == null) {
            return "unbind";
        }
        return call.login().equals(device.optString("owner")) ? "bindByMe" : "bindByOther";
    }
}
