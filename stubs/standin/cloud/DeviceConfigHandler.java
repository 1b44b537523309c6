package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The device's own settings of the setting sub pages, handed on to the device: a seed
 * device of "devices" keeps each value under "settings" / "config" / channel id ("device" for the
 * device itself) / name. A value never set answers what a new device has (DEFAULTS); an offline
 * device answers 3002.
 */
final class DeviceConfigHandler {
    /** What a device answers before anyone set the value. */
    private static final Map<String, Object> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("callEvent", true);
        DEFAULTS.put("offlineEvent", false);
        DEFAULTS.put("volume", "3");
        DEFAULTS.put("sirenTime", "60");
        DEFAULTS.put("alarmDuration", "60");
        DEFAULTS.put("awayDelay", "30");
        JSONArray allWeek = new JSONArray();
        try {
            for (String day : new String[]{"Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday", "Sunday"}) {
                allWeek.put(new JSONObject().put("period", day).put("beginTime", "00:00:00").put("endTime", "23:59:59"));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        DEFAULTS.put("alarmPlan", allWeek);
        DEFAULTS.put("detectSensitivity", 3);
        DEFAULTS.put("detectionInterval", 0);
        DEFAULTS.put("fillLightLevel", 3);
        DEFAULTS.put("nightMode", "Intelligent");
        DEFAULTS.put("faceOpening", false);
        DEFAULTS.put("touchOpening", true);
        DEFAULTS.put("openDoorPush", true);
        DEFAULTS.put("wideDynamic", false);
        DEFAULTS.put("talksound", 3);
        DEFAULTS.put("playsound", 3);
        try {
            DEFAULTS.put("pirArea", new JSONObject().put("radius", 8).put("cells", new JSONArray("[true,true,true,true,true,true,true,true]")));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        DEFAULTS.put("localRecordPlan", allWeek);
        DEFAULTS.put("recordStreamType", "main");
        DEFAULTS.put("apGuardPlan", allWeek);
        DEFAULTS.put("alarmSoundDevice", true);
        DEFAULTS.put("alarmSoundAccessory", true);
        DEFAULTS.put("abAlarmSound", false);
        DEFAULTS.put("abAlarmSoundVolume", "70dB");
        DEFAULTS.put("ringVolume", "3");
        DEFAULTS.put("thirdPartyChime", 0);
        DEFAULTS.put("alarmIn", false);
        DEFAULTS.put("hoverStayLong", 30);
        DEFAULTS.put("hoverDistance", "remote");
        DEFAULTS.put("gear.bright", 50);
        DEFAULTS.put("lightModes", new JSONArray().put("manual").put("dusk to dawn").put("motion activation"));
        DEFAULTS.put("lightMode", 0);
        DEFAULTS.put("lightDurations", new JSONArray().put("1").put("5").put("10").put("30"));
        DEFAULTS.put("lightDuration", 1);
        DEFAULTS.put("contactPhones", new JSONArray());
        DEFAULTS.put("weatherLocation", "");
        try {
            DEFAULTS.put("simInfo", new JSONObject().put("apn", "internet").put("authMode", "PAP").put("userName", "").put("userPW", "").put("number", "*99#"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(CloudServer server) {
        server.on("device.config.Get", call -> new JSONObject().put("value", value(call, call.params.getString("name"))));
        server.on("device.config.Set", call -> {
            config(call).put(call.params.getString("name"), call.params.get("value"));
            return null;
        });
    }

    /** The values of the device or channel that the call names. */
    static JSONObject config(CloudServer.Call call) throws CloudError, JSONException {
        String channelId = call.params.optString("channelId");
        JSONObject config = DeviceSettingHandler.object(DeviceSettingHandler.settings(DeviceSettingHandler.online(call, null)), "config");
        return DeviceSettingHandler.object(config, channelId.isEmpty() ? "device" : channelId);
    }

    static Object value(CloudServer.Call call, String name) throws CloudError, JSONException {
        JSONObject config = config(call);
        Object value = config.has(name) ? config.get(name) : DEFAULTS.get(name);
        if (value == null) {
            throw new CloudError(3105, "device has no " + name);
        }
        return value;
    }
}
