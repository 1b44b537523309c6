package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device home page's calls on a device (issue 12): muting its alarm sound ("alarmSound" =
 * "muted", for a device with a siren).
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
    }

    /** The caller's device named by the call's deviceId. */
    static JSONObject device(CloudServer.Call call) throws CloudError, JSONException {
        JSONArray all = call.state.list("devices");
        String login = call.user.replace("token/", "");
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
