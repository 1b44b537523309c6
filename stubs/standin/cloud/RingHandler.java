package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Base64;
import java.util.UUID;

/**
 * A device's rings, handed on to the device: its alarm tones ("device", "accessory"),
 * a doorbell's ring ("doorbell") and voice replies ("reply", the device's "ringtones" that a call
 * also plays), each [{index, name, ringMode preset|custom}] under the device's "rings" / type, with
 * the one in use under "ringIndex" / type; recordings uploaded first (list "ringFiles" {url, size}),
 * then added by name (3061: the name is taken; at most 3 custom). A doorbell's chimes: the account's
 * devices with the Chime ability, linked both ways ("relateChimes" of the doorbell, "relateDoorbells"
 * of the chime), and the ring they play ("chimeRing", the last played "playedChimeRing").
 */
final class RingHandler {
    private static final String[] PRESETS = {"Alarm", "Siren", "Bell"};
    private static final String[] CHIME_RINGS = {"Ding dong", "Westminster", "Melody"};

    static void register(CloudServer server) {
        server.on("device.ring.List", call -> {
            JSONObject device = DeviceSettingHandler.online(call, null);
            String type = call.params.getString("type");
            return new JSONObject().put("list", rings(device, type)).put("ringIndex", ringIndex(device, type));
        });
        server.on("device.ring.Set", call -> {
            JSONObject device = DeviceSettingHandler.online(call, null);
            String type = call.params.getString("type");
            int index = call.params.getInt("index");
            position(rings(device, type), index);
            DeviceSettingHandler.object(device, "ringIndex").put(type, index);
            return null;
        });
        server.on("device.ring.Delete", call -> {
            JSONObject device = DeviceSettingHandler.online(call, null);
            String type = call.params.getString("type");
            JSONArray rings = rings(device, type);
            int at = position(rings, call.params.getInt("index"));
            if (!"custom".equals(rings.getJSONObject(at).optString("ringMode"))) {
                throw new CloudError(3105, "a preset ring stays");
            }
            rings.remove(at);
            if (ringIndex(device, type) == call.params.getInt("index")) {
                DeviceSettingHandler.object(device, "ringIndex").put(type, rings.length() == 0 ? -1 : rings.getJSONObject(0).getInt("index"));
            }
            return null;
        });
        server.on("device.ring.Upload", call -> {
            byte[] audio = Base64.getDecoder().decode(call.params.getString("audio"));
            if (audio.length == 0) {
                throw new CloudError(3105, "empty recording");
            }
            String url = "ring/" + UUID.randomUUID() + ".aac";
            call.state.list("ringFiles").put(new JSONObject().put("url", url).put("size", audio.length));
            return new JSONObject().put("url", url);
        });
        server.on("device.ring.Add", call -> {
            JSONObject device = DeviceSettingHandler.online(call, null);
            if (call.state.find("ringFiles", "url", call.params.getString("url")) == null) {
                throw new CloudError(3105, "no such recording");
            }
            JSONArray rings = rings(device, call.params.getString("type"));
            int next = 0;
            int custom = 0;
            for (int i = 0; i < rings.length(); i++) {
                if (rings.getJSONObject(i).getString("name").equals(call.params.getString("name"))) {
                    throw new CloudError(3061, "a ring has that name");
                }
                next = Math.max(next, rings.getJSONObject(i).getInt("index") + 1);
                custom += "custom".equals(rings.getJSONObject(i).optString("ringMode")) ? 1 : 0;
            }
            if (custom >= 3) {
                throw new CloudError(3105, "too many rings");
            }
            rings.put(new JSONObject().put("index", next).put("name", call.params.getString("name"))
                    .put("ringMode", "custom").put("url", call.params.getString("url")));
            return null;
        });
        server.on("device.chime.Related", call -> chimes(call, true));
        server.on("device.chime.Available", call -> chimes(call, false));
        server.on("device.chime.Relate", call -> {
            JSONObject doorbell = DeviceSettingHandler.online(call, null);
            JSONArray ids = call.params.getJSONArray("chimeIds");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject chime = call.state.find("devices", "deviceId", ids.getString(i));
                if (chime == null || !hasChime(chime)) {
                    throw new CloudError(3100, "no chime " + ids.getString(i));
                }
                link(doorbell, "relateChimes", ids.getString(i), true);
                link(chime, "relateDoorbells", doorbell.getString("deviceId"), true);
            }
            return null;
        });
        server.on("device.chime.Cancel", call -> {
            JSONObject doorbell = DeviceSettingHandler.online(call, null);
            String chimeId = call.params.getString("chimeId");
            link(doorbell, "relateChimes", chimeId, false);
            JSONObject chime = call.state.find("devices", "deviceId", chimeId);
            if (chime != null) {
                link(chime, "relateDoorbells", doorbell.getString("deviceId"), false);
            }
            return null;
        });
        server.on("device.chime.Rings", call -> {
            JSONObject doorbell = DeviceSettingHandler.online(call, null);
            JSONArray rings = new JSONArray();
            for (int i = 0; i < CHIME_RINGS.length; i++) {
                rings.put(new JSONObject().put("index", i).put("name", CHIME_RINGS[i]));
            }
            return new JSONObject().put("rings", rings).put("ringIndex", doorbell.optInt("chimeRing", 0));
        });
        server.on("device.chime.SetRing", call -> {
            DeviceSettingHandler.online(call, null).put("chimeRing", chimeRing(call));
            return null;
        });
        server.on("device.chime.PlayRing", call -> {
            DeviceSettingHandler.online(call, null).put("playedChimeRing", chimeRing(call));
            return null;
        });
    }

    /** The rings of the type, with a new device's presets (no voice replies) the first time. */
    private static JSONArray rings(JSONObject device, String type) throws JSONException {
        if (type.equals("reply")) {
            if (!device.has("ringtones")) {
                device.put("ringtones", new JSONArray());
            }
            return device.getJSONArray("ringtones");
        }
        JSONObject all = DeviceSettingHandler.object(device, "rings");
        if (!all.has(type)) {
            JSONArray presets = new JSONArray();
            for (int i = 0; i < PRESETS.length; i++) {
                presets.put(new JSONObject().put("index", i).put("name", PRESETS[i]).put("ringMode", "preset"));
            }
            all.put(type, presets);
        }
        return all.getJSONArray(type);
    }

    private static int ringIndex(JSONObject device, String type) throws JSONException {
        JSONObject indexes = DeviceSettingHandler.object(device, "ringIndex");
        return indexes.has(type) ? indexes.getInt(type) : type.equals("reply") ? -1 : 0;
    }

    private static int position(JSONArray rings, int index) throws CloudError, JSONException {
        for (int i = 0; i < rings.length(); i++) {
            if (rings.getJSONObject(i).getInt("index") == index) {
                return i;
            }
        }
        throw new CloudError(3105, "no ring " + index);
    }

    private static int chimeRing(CloudServer.Call call) throws CloudError, JSONException {
        int index = call.params.getInt("index");
        if (index < 0 || index >= CHIME_RINGS.length) {
            throw new CloudError(3105, "no ring " + index);
        }
        return index;
    }

    private static boolean hasChime(JSONObject device) {
        return ("," + device.optString("ability") + ",").contains(",Chime,");
    }

    private static JSONObject chimes(CloudServer.Call call, boolean related) throws CloudError, JSONException {
        JSONObject doorbell = DeviceSettingHandler.online(call, null);
        JSONArray linked = doorbell.optJSONArray("relateChimes");
        String owner = call.login();
        JSONArray devices = call.state.list("devices");
        JSONArray chimes = new JSONArray();
        for (int i = 0; i < devices.length(); i++) {
            JSONObject device = devices.getJSONObject(i);
            boolean isLinked = linked != null && linked.toString().contains("\"" + device.getString("deviceId") + "\"");
            if (hasChime(device) && owner.equals(device.optString("owner")) && isLinked == related) {
                chimes.put(new JSONObject().put("deviceId", device.getString("deviceId")).put("name", device.optString("name")));
            }
        }
        return new JSONObject().put("chimes", chimes);
    }

    private static void link(JSONObject device, String list, String id, boolean add) throws JSONException {
        if (!device.has(list)) {
            device.put(list, new JSONArray());
        }
        JSONArray ids = device.getJSONArray(list);
        for (int i = ids.length() - 1; i >= 0; i--) {
            if (ids.getString(i).equals(id)) {
                ids.remove(i);
            }
        }
        if (add) {
            ids.put(id);
        }
    }
}
