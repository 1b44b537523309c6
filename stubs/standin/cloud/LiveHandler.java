package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The live view's device commands: PTZ moves and zoom, the PTZ permission, waking a
 * sleeping device, the abilities' switches ("abilityStatus", e.g. the white light), a doorbell's call (answer, refuse, hang up, quick replies), a channel's paid
 * services and the records of a day. What a command does is kept on the device ("ptz",
 * "zoom", "awake", "call", "repliedRingtone") so that it can be seen. The paid services' page
 * (GET /charge/...) is the billing stand-in: it sells nothing, every service stays unpaid.
 */
final class LiveHandler {

    static void register(CloudServer server) {
        server.on("device.ptz.Control", call -> {
            JSONObject channel = channel(call, "PT", "PTZ");
            channel.put("ptz", new JSONObject().put("operation", call.params.getString("operation"))
                    .put("direction", call.params.getString("direction")).put("duration", call.params.getString("duration")));
            return null;
        });
        server.on("device.ptz.Zoom", call -> {
            JSONObject channel = channel(call, "PTZ");
            double zoom = Math.max(1, channel.optDouble("zoom", 1) + call.params.getDouble("step"));
            channel.put("zoom", zoom);
            return new JSONObject().put("zoom", zoom);
        });
        server.on("device.ptz.Authority", call -> {
            JSONObject device = device(call);
            return new JSONObject().put("enable", "owner".equals(device.optString("shareStatus")) || device.optBoolean("ptzGranted"));
        });
        server.on("device.ptz.DeleteCollectionPoints", call -> {
            JSONArray points = channel(call, "PT", "PTZ").optJSONArray("collectionPoints");
            JSONArray names = call.params.getJSONArray("names");
            for (int i = 0; i < names.length(); i++) {
                points.remove(collectionPoint(points, names.getString(i)));
            }
            return null;
        });
        server.on("device.ptz.RenameCollectionPoint", call -> {
            JSONArray points = channel(call, "PT", "PTZ").optJSONArray("collectionPoints");
            if (collectionPoint(points, call.params.getString("newName")) >= 0) {
                throw new CloudError(3110, "name taken");
            }
            int index = collectionPoint(points, call.params.getString("name"));
            if (index < 0) {
                throw new CloudError(3110, "no such collection point");
            }
            points.getJSONObject(index).put("name", call.params.getString("newName"));
            return null;
        });
        server.on("device.wake.WakeUp", call -> {
            device(call).put("awake", true);
            return null;
        });
        server.on("device.call.CallCommand", call -> {
            JSONObject device = device(call);
            String action = call.params.getString("action");
            if (!action.equals("answer") && !action.equals("refuse") && !action.equals("hangup")) {
                throw new CloudError(3110, "no call action " + action);
            }
            if (action.equals("answer") && "answered".equals(device.optString("call"))) {
                throw new CloudError(14801, "call answered elsewhere");
            }
            device.put("call", action.equals("answer") ? "answered" : "ended");
            return new JSONObject().put("result", true);
        });
        server.on("device.call.RingtoneConfig", call -> {
            JSONArray ringtones = device(call).optJSONArray("ringtones");
            return new JSONObject().put("list", ringtones == null ? new JSONArray() : ringtones);
        });
        server.on("device.call.ReplyRingtone", call -> {
            JSONObject device = device(call);
            JSONArray ringtones = device.optJSONArray("ringtones");
            int index = call.params.getInt("index");
            for (int i = 0; ringtones != null && i < ringtones.length(); i++) {
                if (ringtones.getJSONObject(i).getInt("index") == index) {
                    device.put("repliedRingtone", index).put("call", "ended");
                    return null;
                }
            }
            throw new CloudError(12, "no ringtone " + index);
        });
        server.on("device.service.ChargeServices", call -> {
            JSONObject channel = channel(call);
            JSONArray services = new JSONArray();
            if (device(call).optString("ability").contains("CloudStorage")) {
                String deviceId = call.params.getString("deviceId");
                String channelId = call.params.getString("channelId");
                services.put(new JSONObject().put("deviceId", deviceId).put("channelId", channelId).put("name", "Cloud storage")
                        .put("strategyStatus", channel.optString("storageStrategyStatus", "notExist"))
                        .put("chargeUrl", "http://" + call.server.address() + "/charge/" + deviceId + "/" + channelId));
            }
            return new JSONObject().put("services", services);
        });
        server.on("device.ability.GetAbilityStatus", call -> {
            JSONObject status = switches(call).optJSONObject("abilityStatus");
            return new JSONObject().put("enable", status != null && status.optBoolean(call.params.getString("ability")));
        });
        server.on("device.ability.SetAbilityStatus", call -> {
            JSONObject owner = switches(call);
            if (owner.optJSONObject("abilityStatus") == null) {
                owner.put("abilityStatus", new JSONObject());
            }
            owner.getJSONObject("abilityStatus").put(call.params.getString("ability"), call.params.getBoolean("enable"));
            return null;
        });
        server.on("record.cloud.QueryRecords", call -> records(call, "cloud"));
        server.on("record.device.QueryRecords", call -> records(call, "device"));
        server.onGet("charge", (path, query) -> ("<html><body><h1>Cloud storage</h1><p>" + path
                + ": not purchased. Purchases are not available here.</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static JSONObject device(CloudServer.Call call) throws CloudError, JSONException {
        String deviceId = call.params.optString("deviceId");
        JSONArray all = call.state.list("devices");
        for (int i = 0; i < all.length(); i++) {
            JSONObject device = all.getJSONObject(i);
            if (device.getString("deviceId").equals(deviceId) && call.login().equals(device.optString("owner"))) {
                return device;
            }
        }
        throw new CloudError(3100, "no device " + deviceId);
    }

    /** The call's channel; with abilities named, it (or its device) must have one of them. */
    /** The index of a channel's collection point (list "collectionPoints" of {name, picUrl}); -1 for none. */
    private static int collectionPoint(JSONArray points, String name) throws CloudError, JSONException {
        for (int i = 0; points != null && i < points.length(); i++) {
            if (points.getJSONObject(i).getString("name").equals(name)) {
                return i;
            }
        }
        if (points == null) {
            throw new CloudError(3110, "no collection points");
        }
        return -1;
    }

    private static JSONObject channel(CloudServer.Call call, String... abilities) throws CloudError, JSONException {
        JSONObject device = device(call);
        JSONArray channels = device.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject channel = channels.getJSONObject(i);
            if (channel.getString("channelId").equals(call.params.optString("channelId"))) {
                if (abilities.length == 0) {
                    return channel;
                }
                for (String ability : abilities) {
                    if (has(channel, ability) || has(device, ability)) {
                        return channel;
                    }
                }
                throw new CloudError(3105, "channel has no " + String.join("/", abilities));
            }
        }
        throw new CloudError(3101, "no channel " + call.params.optString("channelId"));
    }

    private static boolean has(JSONObject owner, String ability) {
        for (String name : owner.optString("ability").split(",")) {
            if (name.trim().equals(ability)) {
                return true;
            }
        }
        return false;
    }

    /** Where an ability's switch is kept: the call's channel, or its device when no channel is named. */
    private static JSONObject switches(CloudServer.Call call) throws CloudError, JSONException {
        return call.params.has("channelId") ? channel(call) : device(call);
    }

    /** The seed's records of the channel and kind between startTime and endTime (ms), count at most. */
    static JSONObject records(CloudServer.Call call, String type) throws CloudError, JSONException {
        channel(call);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        JSONArray all = call.state.list("records");
        JSONArray found = new JSONArray();
        for (int i = 0; i < all.length() && found.length() < call.params.optInt("count", Integer.MAX_VALUE); i++) {
            JSONObject record = all.getJSONObject(i);
            if (!record.getString("deviceId").equals(call.params.getString("deviceId"))
                    || !record.getString("channelId").equals(call.params.getString("channelId"))
                    || !record.getString("type").equals(type)) {
                continue;
            }
            try {
                long start = format.parse(record.getString("beginTime")).getTime();
                long end = format.parse(record.getString("endTime")).getTime();
                if (end >= call.params.getLong("startTime") && start <= call.params.getLong("endTime")) {
                    found.put(new JSONObject().put("recordId", Long.parseLong(record.getString("recordId").replaceAll("\\D", ""))).put("fileName", record.getString("recordId"))
                            .put("startTime", start).put("endTime", end));
                }
            } catch (ParseException e) {
                throw new CloudError(-1, "bad record time " + record);
            }
        }
        return new JSONObject().put("records", found);
    }
}
