package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device home page's calls: muting a device's alarm sound ("alarmSound" = "muted",
 * for a device with a siren) or ending its alarm ("alarmStatus" = "normal"), switching an IoT
 * product (list "iots": {owner, deviceId, productId, name, status, properties}), and the account's
 * message switches (a user's "switches": name to "on"/"off", "on" until set).
 */
final class HomeHandler {

    static void register(CloudServer server) {
        server.on("device.alarm.MuteAlarmSound", call -> {
            JSONObject device = device(call);
            if (!device.optString("ability").contains("Siren")) {
                throw new CloudError(3105, "device has no alarm sound");
            }
            device.put("alarmSound", "muted");
            return null;
        });
        server.on("device.alarm.CancelAlarm", call -> {
            JSONObject device = device(call);
            if (!device.optString("ability").contains("Siren")) {
                throw new CloudError(3105, "device has no alarm");
            }
            device.put("alarmStatus", "normal");
            return null;
        });
        server.on("device.iot.SetProperties", call -> {
            JSONArray iots = iots(call);
            for (int i = 0; i < iots.length(); i++) {
                JSONObject iot = iots.getJSONObject(i);
                if (iot.getString("deviceId").equals(call.params.optString("deviceId"))) {
                    if ("offline".equals(iot.optString("status"))) {
                        throw new CloudError(3002, "device offline");
                    }
                    iot.put("properties", call.params.getJSONObject("properties"));
                    return null;
                }
            }
            throw new CloudError(3100, "no device " + call.params.optString("deviceId"));
        });
        server.on("user.switches.GetEnable", call -> {
            JSONObject switches = switches(call);
            JSONArray names = call.params.getJSONArray("userSwitches");
            JSONArray answer = new JSONArray();
            for (int i = 0; i < names.length(); i++) {
                answer.put(new JSONObject().put("userSwitch", names.getString(i))
                        .put("enable", switches.optString(names.getString(i), "on")));
            }
            return new JSONObject().put("switches", answer);
        });
        server.on("user.switches.SetEnable", call -> {
            JSONObject switches = switches(call);
            JSONArray set = call.params.getJSONArray("switches");
            for (int i = 0; i < set.length(); i++) {
                switches.put(set.getJSONObject(i).getString("userSwitch"), set.getJSONObject(i).getString("enable"));
            }
            return null;
        });
    }

    /** The caller's IoT products. */
    static JSONArray iots(CloudServer.Call call) throws JSONException {
        JSONArray all = call.state.list("iots");
        JSONArray own = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (login(call).equals(all.getJSONObject(i).optString("owner"))) {
                own.put(all.getJSONObject(i));
            }
        }
        return own;
    }

    private static String login(CloudServer.Call call) {
        return call.login();
    }

    /** The caller's message switches, kept on its user. */
    private static JSONObject switches(CloudServer.Call call) throws CloudError, JSONException {
        JSONObject user = call.state.find("users", "username", login(call));
        if (user == null) {
            throw new CloudError(1001, "no user");
        }
        if (user.optJSONObject("switches") == null) {
            user.put("switches", new JSONObject());
        }
        return user.getJSONObject("switches");
    }

    /** The caller's device named by the call's deviceId. */
    static JSONObject device(CloudServer.Call call) throws CloudError, JSONException {
        JSONArray all = call.state.list("devices");
        String login = login(call);
        for (int i = 0; i < all.length(); i++) {
            JSONObject device = all.getJSONObject(i);
            if (device.getString("deviceId").equals(call.params.optString("deviceId"))
                    && login.equals(device.optString("owner").replace("token/", ""))) {
                return device;
            }
        }
        throw new CloudError(3100, "no device " + call.params.optString("deviceId"));
    }
}
