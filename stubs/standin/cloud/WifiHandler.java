package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Wi-Fi side of a device, handed on to the device: a seed device of "devices" sees the
 * networks of its "wlans" ({ssid, password, intensity}) and joins one with the right password,
 * which it then reports in its Wi-Fi reading (the device list's "wifiSsId"/"wifiIntensity"). An unknown network answers 3110, a wrong
 * password 3111; an offline device 3002.
 */
final class WifiHandler {

    static void register(CloudServer server) {
        server.on("device.wifi.ControlWifi", call -> {
            JSONObject device = DeviceSettingHandler.online(call, null);
            JSONObject wlan = wlan(device, call.params.getString("ssid"));
            if (!wlan.optString("password").equals(call.params.optString("password"))) {
                throw new CloudError(3111, "wrong Wi-Fi password");
            }
            DeviceHandler.wifi(device).put("linkEnable", true).put("ssid", wlan.getString("ssid")).put("intensity", wlan.optInt("intensity"));
            return new JSONObject().put("ssid", wlan.getString("ssid")).put("intensity", wlan.optInt("intensity"));
        });
    }

    private static JSONObject wlan(JSONObject device, String ssid) throws CloudError, JSONException {
        JSONArray wlans = device.optJSONArray("wlans");
        for (int i = 0; wlans != null && i < wlans.length(); i++) {
            if (ssid.equals(wlans.getJSONObject(i).getString("ssid"))) {
                return wlans.getJSONObject(i);
            }
        }
        throw new CloudError(3110, "no Wi-Fi network " + ssid);
    }
}
