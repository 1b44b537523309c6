package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device's storage card, handed on to the device: a seed device of "devices" has it as
 * "sdcardStatus" (normal, empty, abnormal, recovering; none = no card) and "sdcard" {total, used}
 * in bytes. Formatting empties a card that is there and makes it normal; a device without a card
 * answers 12002; an offline device answers 3002.
 */
final class StorageHandler {

    static void register(CloudServer server) {
        server.on("device.storage.GetSdcardCapacity", call -> {
            JSONObject card = card(call);
            return new JSONObject().put("capacity", new JSONArray().put(card.optLong("total")).put(card.optLong("used")));
        });
        server.on("device.storage.FormatSdcard", call -> {
            card(call).put("used", 0);
            DeviceSettingHandler.device(call).put("sdcardStatus", "normal");
            return new JSONObject().put("status", "formated");
        });
    }

    private static JSONObject card(CloudServer.Call call) throws CloudError, JSONException {
        JSONObject device = DeviceSettingHandler.online(call, null);
        String status = device.optString("sdcardStatus", "empty");
        if ("empty".equals(status)) {
            throw new CloudError(12002, "no storage card");
        }
        return DeviceSettingHandler.object(device, "sdcard");
    }
}
