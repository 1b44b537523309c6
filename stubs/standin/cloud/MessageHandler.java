package standin.cloud;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Messages (issue 7): the account's personal messages, from the seed's "userPushMessages" (each
 * with "login", "id", "title", "content", "time" in ms, "url", "templateParam"), newest first;
 * the cameras' recordings linked to an alarm of the caller's device (list "linkageMessages", each
 * with "alarmId", "id", "time", "deviceId" and "channelId" of the camera, "name", "token").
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
                if (message.optString("login").equals(call.user.replace("token/", "")) && (lastId < 0 || message.getLong("id") < lastId)) {
                    JSONObject copy = new JSONObject(message.toString());
                    copy.remove("login");
                    page.put(copy);
                }
            }
            return new JSONObject().put("messages", page);
        });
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
}
