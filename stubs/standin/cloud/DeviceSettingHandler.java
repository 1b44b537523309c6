package standin.cloud;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Device settings: the cloud hands each "device.setting.*" call on to the device, here
 * a seed device of "devices" owned by the caller. Its settings sit under "settings" (by name, per
 * channel id where they belong to a channel: "overturn", "log", "functions" by type, "timeFormat", "timeZone", "loginMode", "tls"); a device
 * without the ability a setting needs refuses it (3105); an offline device answers 3002.
 * Passwords come AES-encrypted with the device id and are checked against "devicePassword".
 */
final class DeviceSettingHandler {

    static void register(CloudServer server) {
        server.on("device.setting.GetOverturn", call -> new JSONObject().put("reverse", channelSettings(call, "overturn").optBoolean(channelId(call))));
        server.on("device.setting.SetOverturn", call -> {
            channelSettings(call, "overturn").put(channelId(call), call.params.getBoolean("reverse"));
            return null;
        });
        server.on("device.setting.Reboot", call -> {
            JSONObject device = online(call, null);
            device.put("reboots", device.optInt("reboots") + 1);
            return null;
        });
        for (String version : new String[]{"", "V2"}) {
            String ability = version.isEmpty() ? "RD" : "RDv2";
            server.on("device.setting.GetLogState" + version, call -> new JSONObject().put("enable", settings(online(call, ability)).optBoolean("log")));
            server.on("device.setting.SetLogState" + version, call -> {
                settings(online(call, ability)).put("log", call.params.getBoolean("enable"));
                return null;
            });
        }
        server.on("device.setting.GetFunctionSwitch", call -> new JSONObject().put("enable", functions(call).optBoolean(channelId(call))));
        server.on("device.setting.SetFunctionSwitch", call -> {
            functions(call).put(channelId(call), call.params.getBoolean("enable"));
            return null;
        });
        server.on("device.setting.GetTimeFormat", call -> new JSONObject().put("format", settings(online(call, "TimeFormat")).optString("timeFormat", "yyyy-MM-dd")));
        server.on("device.setting.SetTimeFormat", call -> {
            settings(online(call, "TimeFormat")).put("timeFormat", call.params.getString("format"));
            return null;
        });
        server.on("device.setting.GetTimeZone", call -> {
            JSONObject zone = settings(online(call, "TimeZone")).optJSONObject("timeZone");
            return zone == null ? new JSONObject().put("areaIndex", "").put("mode", "none") : zone;
        });
        server.on("device.setting.SetTimeZone", call -> {
            String mode = call.params.getString("mode");
            JSONObject zone = new JSONObject().put("areaIndex", call.params.getString("areaIndex")).put("zoneId", call.params.getInt("zoneId")).put("mode", mode);
            if (!mode.equals("none")) {
                zone.put(mode + "BeginTime", call.params.getString("beginTime")).put(mode + "EndTime", call.params.getString("endTime"));
            }
            settings(online(call, "TimeZone")).put("timeZone", zone);
            return null;
        });
        server.on("device.setting.GetLoginMode", call -> new JSONObject().put("mode", settings(online(call, "LoginMode")).optString("loginMode", "CompatibleMode")));
        server.on("device.setting.GetTls", call -> new JSONObject().put("enable", settings(online(call, "TLS")).optBoolean("tls")));
        server.on("device.setting.SetTls", call -> {
            settings(online(call, "TLS")).put("tls", call.params.getBoolean("enable"));
            return null;
        });
        server.on("device.setting.ModifyName", call -> {
            String name = call.params.getString("name").trim();
            if (name.isEmpty() || name.length() > 20) {
                throw new CloudError(3106, "bad name");
            }
            JSONObject device = device(call);
            String channelId = call.params.optString("channelId");
            (channelId.isEmpty() ? device : child(device, "channels", "channelId", channelId)).put(channelId.isEmpty() ? "name" : "channelName", name);
            JSONArray channels = device.optJSONArray("channels");
            if (channelId.isEmpty() && channels != null && channels.length() == 1) {
                channels.getJSONObject(0).put("channelName", name); // a device of one channel names it too
            }
            return null;
        });
        server.on("device.setting.ModifyApName", call -> {
            child(device(call), "aps", "apId", call.params.getString("apId")).put("apName", call.params.getString("name").trim());
            return null;
        });
        server.on("device.setting.ModifyPassword", call -> {
            JSONObject device = online(call, null);
            String deviceId = device.getString("deviceId");
            if (!decrypt(call.params.getString("oldPassword"), deviceId).equals(device.optString("devicePassword"))) {
                throw new CloudError(3036, "wrong device password");
            }
            device.put("devicePassword", decrypt(call.params.getString("newPassword"), deviceId));
            return null;
        });
    }

    static JSONObject device(CloudServer.Call call) throws CloudError, JSONException {
        String owner = call.login();
        JSONArray all = call.state.list("devices");
        for (int i = 0; i < all.length(); i++) {
            JSONObject device = all.getJSONObject(i);
            if (device.getString("deviceId").equals(call.params.optString("deviceId")) && owner.equals(device.optString("owner"))) {
                return device;
            }
        }
        throw new CloudError(3100, "no device " + call.params.optString("deviceId"));
    }

    /** The device, when it is online and (ability not null) has the ability. */
    static JSONObject online(CloudServer.Call call, String ability) throws CloudError, JSONException {
        JSONObject device = device(call);
        if ("offline".equals(device.optString("status"))) {
            throw new CloudError(3002, "device offline");
        }
        if (ability != null && !("," + device.optString("ability") + ",").contains("," + ability + ",")) {
            throw new CloudError(3105, "device has no " + ability);
        }
        return device;
    }

    static JSONObject child(JSONObject device, String list, String key, String id) throws CloudError, JSONException {
        JSONArray children = device.optJSONArray(list);
        for (int i = 0; children != null && i < children.length(); i++) {
            if (children.getJSONObject(i).getString(key).equals(id)) {
                return children.getJSONObject(i);
            }
        }
        throw new CloudError(3101, "no " + key + " " + id);
    }

    static JSONObject settings(JSONObject device) throws JSONException {
        if (!device.has("settings")) {
            device.put("settings", new JSONObject());
        }
        return device.getJSONObject("settings");
    }

    static JSONObject object(JSONObject parent, String name) throws JSONException {
        if (!parent.has(name)) {
            parent.put(name, new JSONObject());
        }
        return parent.getJSONObject(name);
    }

    private static String channelId(CloudServer.Call call) {
        return call.params.optString("channelId").isEmpty() ? "device" : call.params.optString("channelId");
    }

    private static JSONObject channelSettings(CloudServer.Call call, String name) throws CloudError, JSONException {
        return object(settings(online(call, null)), name);
    }

    private static JSONObject functions(CloudServer.Call call) throws CloudError, JSONException {
        return object(object(settings(online(call, null)), "functions"), call.params.getString("type"));
    }

    static String decrypt(String text, String key) throws CloudError {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02x", b));
            }
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new CloudError(3036, "wrong device password");
        }
    }
}
