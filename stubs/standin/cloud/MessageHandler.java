package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Messages: the account's personal messages, from the seed's "userPushMessages" (each
 * with "login", "id", "title", "content", "time" in ms, "url", "templateParam"), newest first;
 * the cameras' recordings linked to an alarm of the caller's device (list "linkageMessages", each
 * with "alarmId", "id", "time", "deviceId" and "channelId" of the camera, "name", "token");
 * an alarm message's pictures, the feedback on its recognition and its being read
 * (list "alarmMessages", each with "alarmId", "deviceId", "channelId", "pictures" (how many),
 * then "feedback" and "read" as the app sends them), the pictures served as GET
 * /alarmpic/&lt;alarmId&gt;/&lt;n&gt; (a small PNG, one colour a picture).
 */
final class MessageHandler {

    static void register(CloudServer server) {
        server.on("message.push.UserPushMessageList", call -> {
            long lastId = call.params.optLong("lastId", -1);
            int count = call.params.optInt("count", 20);
            JSONArray all = call.state.list("userPushMessages");
            JSONArray page = new JSONArray();
            for (int i = 0; i < all.length() && page.length() < count; i++) {
                JSONObject message = all.getJSONObject(i);
                if (message.optString("login").equals(call.login()) && (lastId < 0 || message.getLong("id") < lastId)) {
                    JSONObject copy = new JSONObject(message.toString());
                    copy.remove("login");
                    page.put(copy);
                }
            }
            return new JSONObject().put("messages", page);
        });
        server.on("message.alarm.Pictures", call -> {
            JSONObject alarm = alarm(call);
            JSONArray urls = new JSONArray();
            for (int i = 0; i < alarm.optInt("pictures"); i++) {
                urls.put("http://" + call.server.address() + "/alarmpic/" + alarm.getString("alarmId") + "/" + i);
            }
            return new JSONObject().put("picurlArray", urls).put("thumbUrl", urls.length() > 0 ? urls.getString(0) : "");
        });
        server.on("message.alarm.Feedback", call -> {
            alarm(call).put("feedback", new JSONObject().put("labelType", call.params.optString("labelType"))
                    .put("detects", call.params.optJSONArray("detects")));
            return null;
        });
        server.on("message.alarm.MarkRead", call -> {
            JSONArray ids = call.params.getJSONArray("ids");
            for (int i = 0; i < ids.length(); i++) {
                JSONObject alarm = call.state.find("alarmMessages", "alarmId", ids.getString(i));
                if (alarm != null) {
                    alarm.put("read", true);
                }
            }
            return null;
        });
        server.onGet("alarmpic", (path, query) -> picture(path.hashCode()));
        server.on("message.linkage.List", call -> {
            HomeHandler.device(call);
            JSONArray all = call.state.list("linkageMessages");
            JSONArray linkages = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("alarmId").equals(call.params.optString("alarmId"))) {
                    linkages.put(all.getJSONObject(i));
                }
            }
            return new JSONObject().put("linkages", linkages);
        });
    }

    /** The call's alarm message (alarmId) of its device's channel. */
    private static JSONObject alarm(CloudServer.Call call) throws CloudError, org.json.JSONException {
        JSONObject alarm = call.state.find("alarmMessages", "alarmId", call.params.optString("alarmId"));
        if (alarm == null || !alarm.optString("deviceId").equals(call.params.optString("deviceId"))) {
            throw new CloudError(StreamHandler.NO_RECORD, "no such alarm message");
        }
        return alarm;
    }

    /** A 4x4 PNG of one colour. */
    private static byte[] picture(int colour) {
        try {
            java.io.ByteArrayOutputStream raw = new java.io.ByteArrayOutputStream();
            for (int y = 0; y < 4; y++) {
                raw.write(0);
                for (int x = 0; x < 4; x++) {
                    raw.write(colour >> 16);
                    raw.write(colour >> 8);
                    raw.write(colour);
                }
            }
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(png, "IHDR", new byte[]{0, 0, 0, 4, 0, 0, 0, 4, 8, 2, 0, 0, 0});
            java.io.ByteArrayOutputStream zipped = new java.io.ByteArrayOutputStream();
            try (java.util.zip.DeflaterOutputStream out = new java.util.zip.DeflaterOutputStream(zipped)) {
                out.write(raw.toByteArray());
            }
            chunk(png, "IDAT", zipped.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(java.io.ByteArrayOutputStream png, String type, byte[] data) throws java.io.IOException {
        java.io.DataOutputStream out = new java.io.DataOutputStream(png);
        out.writeInt(data.length);
        java.util.zip.CRC32 crc = new java.util.zip.CRC32();
        crc.update(type.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        crc.update(data);
        out.writeBytes(type);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
