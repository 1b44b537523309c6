package standin.cloud;

import org.json.JSONObject;

/**
 * Device labels: the serial number and security code ("scCode") that a bound device
 * has in the seed's "devices".
 */
final class DeviceLabelHandler {

    static void register(CloudServer server) {
        server.on("device.label.DeviceLabel", call -> {
            String deviceId = call.params.optString("deviceId");
            JSONObject device = call.state.find("devices", "deviceId", deviceId);
            if (device == null || !device.has("scCode")) {
                throw new CloudError(3002, "no label for device " + deviceId);
            }
            return new JSONObject().put("deviceId", deviceId).put("code", device.getString("scCode"));
        });
    }
}
